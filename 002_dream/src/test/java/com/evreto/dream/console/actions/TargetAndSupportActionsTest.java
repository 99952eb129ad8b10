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
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.Consumer;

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
		answer(JOptionPane.class, pane -> {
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
		answer(SupportCallDialog.class, dialog -> {
			find(dialog, JTextField.class).setText("Pump question");
			submit(dialog).doClick();
		});
		String[] message = new String[1];
		answer(JOptionPane.class, pane -> {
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

	/** Waits for a showing dialog holding a component of the type and acts on it on the event thread. */
	private static <T extends Component> void answer(Class<T> type, Consumer<T> action) throws Exception {
		boolean[] done = new boolean[1];
		long until = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < until) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (!done[0] && w instanceof Dialog && w.isShowing()) {
						T c = find(w, type);
						if (c != null) {
							action.accept(c);
							done[0] = true;
						}
					}
			});
		}
		assertTrue("no dialog with a " + type.getSimpleName(), done[0]);
	}

	private static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
