// Stand-in for WelcomeWizardPage of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

import com.jidesoft.dialog.ButtonEvent;

/**
 * The first page of a wizard: text only, and no way back.
 */
public class WelcomeWizardPage extends TextWizardPage {

	public WelcomeWizardPage(String title, String description) {
		super(title, description);
	}

	@Override
	public void setupWizardButtons() {
		fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
	}
}
