// Stand-in for WelcomeWizardPage of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

/**
 * The first page of a wizard: text only, and no way back.
 */
public class WelcomeWizardPage extends TextWizardPage {

	public WelcomeWizardPage(String title, String description) {
		super(title, description);
	}

	@Override
	public void setupWizardButtons() {
		fireButtonEvent(3302, "BACK");
		fireButtonEvent(3301, "NEXT");
	}
}
