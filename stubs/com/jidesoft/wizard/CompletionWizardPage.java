// Stand-in for CompletionWizardPage of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

import com.jidesoft.dialog.ButtonEvent;

/**
 * The last page of a wizard: text only, and only back or finish.
 */
public class CompletionWizardPage extends TextWizardPage {

	public CompletionWizardPage(String title, String description) {
		super(title, description);
	}

	@Override
	public void setupWizardButtons() {
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
		fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
	}
}
