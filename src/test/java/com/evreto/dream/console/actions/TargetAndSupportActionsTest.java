package com.evreto.dream.console.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.SupportCallDialog;


import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Renaming a target and calling support with a screen capture, answered as a user answers their
 * dialogs, against the server stand-in.
 */
public class TargetAndSupportActionsTest {

	private static final ID NORTH_FIELD = new ID(1001);

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
		assertTrue(ConsoleSession.isLoaded());
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	@Test
	public void renamedTargetIsListedByItsNewName() throws Exception {
		SwingUtilities.invokeLater(() -> new RenameTargetAction(Context.getDevice(NORTH_FIELD), new CommandListenerAdapter()).execute());
		ConsoleSession.answer(JOptionPane.class, pane -> {
			pane.setInputValue("South Field");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		long until = System.currentTimeMillis() + 10000;
		while (!"South Field".equals(Context.getUserContext().findTarget(NORTH_FIELD).getName()) && System.currentTimeMillis() < until)
			Thread.sleep(100);
		assertEquals("South Field", Context.getUserContext().findTarget(NORTH_FIELD).getName());
	}

	@Test
	public void supportCallWithAScreenCaptureIsAcknowledged() throws Exception {
		SwingUtilities.invokeLater(CallSupportAction::userFeedback);
		ConsoleSession.answer(SupportCallDialog.class, dialog -> {
			ConsoleSession.find(dialog, JTextField.class).setText("Pump question");
			submit(dialog).doClick();
		});
		String[] message = new String[1];
		ConsoleSession.answer(JOptionPane.class, pane -> {
			message[0] = String.valueOf(pane.getMessage());
			pane.setValue(JOptionPane.OK_OPTION);
		});
		assertEquals(Context.getLocalizer().getString("msg.common.SUPPORT"), message[0]);
	}

	private static AbstractButton submit(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && String.valueOf(((AbstractButton) child).getText()).toLowerCase().contains("submit"))
				return (AbstractButton) child;
			AbstractButton found = child instanceof Container ? submit((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
