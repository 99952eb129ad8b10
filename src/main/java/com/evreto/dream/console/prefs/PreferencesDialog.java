/*
 * Multi-page preferences dialog, owned by the main window, that shows only an OK button. Pressing
 * OK first validates the email and phone on the user page. On failure it switches to that page and
 * warns. Otherwise it affirms the result, notifies every page, saves preferences, closes the
 * dialog and records acceptance for isAccepted.
 */
package com.evreto.dream.console.prefs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.evreto.dream.console.actions.SavePrefsAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;

public class PreferencesDialog extends MultiplePageDialog {
	/** Indicates whether this dialog was accepted. */
	protected boolean accepted;

	public PreferencesDialog() {
		// The empty string gives the dialog no title, and the cast requires the main window to be
		// a Frame.
		super((Frame) Context.getMainWindow(), "");
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		getContentPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getIndexPanel().setBackground(Color.white);
		getButtonPanel().setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
		getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = super.createButtonPanel();

		AbstractAction okAction;
		okAction = new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A failed check returns before any page is notified or saved, leaving the dialog
				// open.
				if (!checkUserPrefs())
					return;
				setDialogResult(RESULT_AFFIRMED);
				PageList model = getPageList();
				// Every page receives the affirmed event before SavePrefsAction runs.
				for (int i = 0; i < model.getPageCount(); i++)
					model.getPage(i).fireButtonEvent(RESULT_AFFIRMED, "OK");
				new SavePrefsAction().execute();
				dispose();
				// Closing the dialog any other way leaves accepted false.
				accepted = true;
			}

		};

		((JButton) buttonPanel.getButtonByName("OK")).setAction(okAction);
		((JButton) buttonPanel.getButtonByName("APPLY")).setVisible(false);
		((JButton) buttonPanel.getButtonByName("CANCEL")).setVisible(false);
		return buttonPanel;
	}

	/** Validates the user preferences page. */
	private boolean checkUserPrefs() {
		PrefUserPanel userPanel = getUserPanel();
		// Without a user page there is nothing to validate, so OK proceeds.
		if (userPanel == null)
			return true;

		// check user parameters whether they are valid
		if (!userPanel.isEmailValid()) {
			// Email is checked before phone, so only the first failure is reported.
			setCurrentPage(userPanel);
			Dialogs.warn(this, "msg.common.WARN_NOT_VALID_EMAIL", "");
			return false;
		}
		if (!userPanel.isPhoneValid()) {
			setCurrentPage(userPanel);
			Dialogs.warn(this, "msg.common.WARN_NOT_VALID_PHONE", "");
			return false;
		}
		return true;
	}

	/** Returns user preferences page. */
	private PrefUserPanel getUserPanel() {
		PageList model = getPageList();
		for (int i = 0; i < model.getPageCount(); i++)
			if (model.getPage(i) instanceof PrefUserPanel)
				return (PrefUserPanel) model.getPage(i);
		// The first matching page is returned; null means none exists.
		return null;
	}

	@Override
	public Dimension getPreferredSize() {
		// The size is fixed and does not depend on page contents.
		return new Dimension(950, 580);
	}

	public boolean isAccepted() {
		return accepted;
	}
}
