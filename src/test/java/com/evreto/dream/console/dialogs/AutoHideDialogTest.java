package com.evreto.dream.console.dialogs;

import static org.junit.Assert.assertFalse;

import com.evreto.dream.console.ConsoleSession;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AutoHideDialogTest {

	/** A dialog dismissed as not accepted stays so after its countdown would have run out. */
	@Test
	public void theCountdownEndsWhenTheDialogIsDismissed() throws Exception {
		AutoHideDialog[] dlg = new AutoHideDialog[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new AutoHideDialog(null, "msg.common.reconnect.title", "msg.common.reconnect",
				"msg.common.reconnect.button.dismiss", "msg.common.reconnect.button.terminate", 1, JOptionPane.QUESTION_MESSAGE));
		SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
		ConsoleSession.answer(JButton.class, button -> dlg[0].terminate(false));
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertFalse(dlg[0].isAccepted());
	}
}
