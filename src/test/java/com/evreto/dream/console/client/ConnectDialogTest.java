package com.evreto.dream.console.client;

import static org.junit.Assert.assertEquals;

import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class ConnectDialogTest {

	private final int current = ClientPrefs.getInteger("currentProfile", -1);
	private ConnectProfile a;
	private ConnectProfile b;
	private ConnectDialog dialog;

	@After
	public void restore() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			dialog.dispose();
		});
		b.remove();
		a.remove();
		ClientPrefs.putInteger("currentProfile", current);
	}

	/** The dialog's profiles popup picks another profile, which the dialog then shows. */
	@Test
	public void pickedProfileIsShown() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		a = ConnectProfile.makeNew("profile A");
		b = ConnectProfile.makeNew("profile B");
		a.setCurrent();
		SwingUtilities.invokeAndWait(() -> {
			dialog = new ConnectDialog();
			dialog.setModal(false);
			dialog.setVisible(true);
			button(dialog.getContentPane(), Localizer.makeShallowCopy().getString("common.PROFILES")).doClick();
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			button(popup, "profile B").doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("profile B", dialog.getProfile().getName());
		assertEquals(true, dialog.getTitle().endsWith("profile B"));
	}

	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
