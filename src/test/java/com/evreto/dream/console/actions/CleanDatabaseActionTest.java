package com.evreto.dream.console.actions;

import static org.junit.Assert.assertFalse;

import com.evreto.dream.console.ConsoleSession;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXErrorPane;
import org.junit.Test;

public class CleanDatabaseActionTest {

	/** With no console running the service call fails; the progress dialog is gone once the error shows. */
	@Test
	public void aFailedCallClosesTheProgressDialog() throws Exception {
		SwingUtilities.invokeLater(() -> new CleanDatabaseAction().execute());
		ConsoleSession.answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION));
		boolean[] progressShowing = new boolean[1];
		ConsoleSession.answer(JXErrorPane.class, pane -> {
			for (Window w : Window.getWindows())
				progressShowing[0] |= w instanceof ProgressDialog && w.isShowing();
			SwingUtilities.getWindowAncestor(pane).dispose();
		});
		assertFalse(progressShowing[0]);
	}
}
