package com.evreto.dream.console.views.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StyledLabelNodeTest {

	@Test
	public void copiedLabelKeepsItsText() throws Exception {
		StyledLabelNode label = StyledLabelNode.createBasicStyledLabelNode();
		// A paste on the map copies the node with clone, which serializes it.
		StyledLabelNode copy = (StyledLabelNode) label.clone();
		assertEquals("Text", copy.getDocument().getText(0, copy.getDocument().getLength()));
	}
}
