package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MapUtilsTest {

	@Test
	public void centeringAnObjectAgainWhileBouncesRunDoesNotFail() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				PCamera camera = MapUtils.buildDefaultScenegraph();
				camera.setBounds(0, 0, 800, 600);
				PNode a = new PNode();
				a.setBounds(0, 0, 20, 20);
				PNode b = new PNode();
				b.setBounds(200, 200, 20, 20);
				camera.getLayer(2).addChild(a);
				camera.getLayer(2).addChild(b);

				// A, then B, then A again before the first bounce has ended
				MapUtils.centerObject(a, camera);
				MapUtils.centerObject(b, camera);
				MapUtils.centerObject(a, camera);
			}
		});
	}
}
