package com.evreto.dream.console.views.map;

import static org.junit.Assert.assertEquals;

import edu.umd.cs.piccolo.PNode;

import org.junit.Test;

public class SiteNodeTest {

	@Test
	public void boxGrowsAroundChildAddedLater() {
		SiteNode site = new SiteNode();
		site.getBoundsReference();
		PNode child = new PNode();
		child.setBounds(0, 0, 100, 60);
		site.addChild(child);
		// The child's bounds grown by the 40-unit indent on every side.
		assertEquals(180, site.getBoundsReference().getWidth(), 0.001);
		assertEquals(140, site.getBoundsReference().getHeight(), 0.001);
	}
}
