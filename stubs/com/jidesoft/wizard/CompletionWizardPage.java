// Stand-in for CompletionWizardPage of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

/**
 * The last page of a wizard: text only, and only back or finish.
 */
public class CompletionWizardPage extends TextWizardPage {

	public CompletionWizardPage(String title, String description) {
		super(title, description);
	}

	@Override
	public void setupWizardButtons() {
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3302, "NEXT");
		fireButtonEvent(3301, "FINISH");
	}
}
