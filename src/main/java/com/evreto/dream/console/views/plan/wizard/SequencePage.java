/*
 * A wizard page for the program's sequence step. Its title, description and help text are read
 * from localizer keys, and its content is a SequencePanel built for the program.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JComponent;

public class SequencePage extends AbstractWizardPage {

	private Program program;
	private Localizer i18n = Context.getBean(Localizer.class);

	public SequencePage(Program program) {
		// Starts with an empty title, which is then set from the localized string.
		super("");
		setTitle(i18n.getString("ProgramWizard.SequencePage.title"));
		setDescription(i18n.getString("ProgramWizard.SequencePage.desc"));
		this.program = program;
	}
	
  public String getHelpText() {
    return i18n.getString("ProgramWizard.SequencePage.help");
  }

	@Override
	public int getLeftPaneItems() {
		return 12;
	}
  
	@Override
	public JComponent createWizardContent() {
		// Builds a new SequencePanel over the same program each time the wizard asks for content.
		return new SequencePanel(program);
	}
	
  /**
   * Enables the back, next and finish buttons while this page is shown.
   */
  @Override
  public void setupWizardButtons()
  {
    fireButtonEvent(3301, "BACK");
    fireButtonEvent(3301, "NEXT");
    fireButtonEvent(3301, "FINISH");
}


}
