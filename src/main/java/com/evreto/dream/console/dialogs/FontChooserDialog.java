/*
 * Wraps a font chooser panel in a modal dialog and hands the panel its OK and Cancel actions. Both
 * actions dispose the dialog, but only OK sets accepted. As a result, showDialog returns the
 * chosen font after OK, and null after Cancel or after the window is closed.
 */
package com.evreto.dream.console.dialogs;

import com.jidesoft.combobox.FontChooserPanel;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

public class FontChooserDialog extends JDialog {
	private FontChooserPanel panel;
	private boolean accepted;

	public FontChooserDialog(Frame owner, Font font) {
		super(owner);
		setModal(true);

		panel = new FontChooserPanel(getOKAction(), getCancelAction());
		// A null font leaves the panel's own default selection in place.
		if (font != null) panel.setSelectedFont(font);
		add(panel);
		pack();

		setLocationRelativeTo(getOwner());
	}

	/**
	 * setVisible blocks here until one of the two actions disposes the modal dialog.
	 */
	public static Font showDialog(Frame owner, Font font) {
		FontChooserDialog dlg = new FontChooserDialog(owner, font);
		dlg.setVisible(true);

		if (dlg.isAccepted()) return dlg.getSelectedFont();
		return null;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public Font getSelectedFont() {
		return panel.getSelectedFont();
	}

	private AbstractAction getOKAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accepted = true;
				dispose();
			}
		};
	}

	private AbstractAction getCancelAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
	}
}
