// Stand-in for WizardDialog of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.dialog.StandardDialogPane;

import java.awt.Frame;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * A dialog that steps through the pages of a {@link PageList} with Back, Next, Finish and Cancel;
 * the work is done by its {@link WizardDialogPane}.
 */
public class WizardDialog extends StandardDialog {

	protected WizardDialogPane _wizardDialogPane;

	public WizardDialog(Frame owner, String title) {
		super(owner, title);
	}

	@Override
	protected StandardDialogPane createStandardDialogPane() {
		_wizardDialogPane = new WizardDialogPane();
		return _wizardDialogPane;
	}

	@Override
	public JComponent createBannerPanel() {
		return _wizardDialogPane.createBannerPanel();
	}

	@Override
	public JComponent createContentPanel() {
		return _wizardDialogPane.createContentPanel();
	}

	@Override
	public ButtonPanel createButtonPanel() {
		return _wizardDialogPane.createButtonPanel();
	}

	public void setPageList(PageList pageList) {
		_wizardDialogPane.setPageList(pageList);
	}

	public void setCurrentPage(AbstractDialogPage page, boolean checkClosing) {
		_wizardDialogPane.setCurrentPage(page, checkClosing);
	}

	public void setCurrentPage(String title) {
		_wizardDialogPane.setCurrentPage(title);
	}

	public boolean closeCurrentPage() {
		return _wizardDialogPane.closeCurrentPage(null);
	}

	/** @param source the button that asks, passed to the page listeners as the event source */
	public boolean closeCurrentPage(Object source) {
		return _wizardDialogPane.closeCurrentPage(source);
	}

	public void setStepsPaneNavigable(boolean navigable) {
		_wizardDialogPane.setStepsPaneNavigable(navigable);
	}

	public void setFinishAction(Action action) {
		_wizardDialogPane.setFinishAction(action);
	}

	public void setCancelAction(Action action) {
		_wizardDialogPane.setCancelAction(action);
	}
}
