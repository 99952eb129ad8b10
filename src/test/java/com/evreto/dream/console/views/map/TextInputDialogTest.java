package com.evreto.dream.console.views.map;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TextInputDialogTest {

	/** Packed as its caller packs it, the dialog is centred on its owner. */
	@Test
	public void theDialogIsCentredOnItsOwner() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame owner = new JFrame();
			owner.setBounds(0, 0, 1000, 800);
			owner.setVisible(true);
			TextInputDialog dialog = new TextInputDialog(owner, "note");
			dialog.pack();
			Rectangle frame = new Rectangle(owner.getLocationOnScreen(), owner.getSize());
			assertEquals(frame.getCenterX(), dialog.getBounds().getCenterX(), 1);
			assertEquals(frame.getCenterY(), dialog.getBounds().getCenterY(), 1);
			dialog.dispose();
			owner.dispose();
		});
	}
}
