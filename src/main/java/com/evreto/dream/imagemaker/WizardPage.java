package com.evreto.dream.imagemaker;

import com.jidesoft.wizard.AbstractWizardPage;

import javax.swing.JComponent;

/**
 * Wrapper wizard page for all panels contained in this application main window. Registers the wrapped panel as
 * page listener so it receives events when user is navigating between panels.
 */
public class WizardPage extends AbstractWizardPage {

	private PanelBase view;
	
	public WizardPage(PanelBase view) {
		super("");

		setTitle(view.getTitle());
		setDescription(view.getDescription());
		this.view = view;
	}
	
	public String getHelpText() {
        return view.getHelp(); 
	}
	
	@Override
	public int getLeftPaneItems() {
		return 4;
	}
	
	@Override
	public JComponent createWizardContent() {
		// The panel gets its page and starts receiving page events only once the wizard creates
		// this content.
		view.setPage(this);
		addPageListener(view);
		return view; 
	}

	/**
	 * Left empty because panels set button states themselves through fireButtonEvent.
	 */
	@Override
	public void setupWizardButtons() {
	}
}
