// Stand-in for AbstractWizardPage of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * One page of a {@link WizardDialog}. Its content is built lazily, the first time the page is
 * shown, from {@link #createWizardContent()}; {@link #setupWizardButtons()} runs each time it is
 * shown.
 */
public abstract class AbstractWizardPage extends AbstractDialogPage {

	/** Flags of {@link #getLeftPaneItems()}: the steps list and the help text. */
	static final int LEFTPANE_STEPS = 4, LEFTPANE_HELP = 8;

	private WizardDialogPane owner;

	public AbstractWizardPage(String title) {
		super(title);
	}

	public AbstractWizardPage(String title, String description) {
		super(title, description);
	}

	public abstract JComponent createWizardContent();

	public abstract void setupWizardButtons();

	/** Which parts of the left pane show beside this page: a sum of LEFTPANE_* flags. */
	public int getLeftPaneItems() {
		return LEFTPANE_STEPS;
	}

	public String getHelpText() {
		return null;
	}

	public WizardDialogPane getOwner() {
		return owner;
	}

	void setOwner(WizardDialogPane owner) {
		this.owner = owner;
	}

	@Override
	public void lazyInitialize() {
		initContentPane();
	}

	protected void initContentPane() {
		setLayout(new BorderLayout());
		JComponent content = createWizardContent();
		if (content != null)
			add(content, BorderLayout.CENTER);
	}
}
