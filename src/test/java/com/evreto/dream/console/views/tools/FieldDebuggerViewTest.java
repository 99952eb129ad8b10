package com.evreto.dream.console.views.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evreto.dream.console.ConsoleSession;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FieldDebuggerViewTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** Shown for the first time, the view holds one title bar and one split pane, and Refresh has its icon. */
	@Test
	public void showingBuildsTheComponentsOnce() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FieldDebuggerView view = new FieldDebuggerView();
			view.prepareToDisplay();
			assertEquals(2, view.getComponentCount());
			// the title bar comes first and holds Refresh
			assertNotNull(ConsoleSession.find(view.getComponent(0), JButton.class).getIcon());
			view.activate(false);
		});
	}
}
