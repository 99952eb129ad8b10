/*
 * A wizard page for cycle settings. It takes its title, description and help from localized
 * strings and builds a CyclePanel for the program as its content, registering the panel so it
 * receives the page's events.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JComponent;

public class CyclePage extends AbstractWizardPage {

  private Program program;
  
  private CyclePanel view;
  
  private Localizer i18n = Context.getBean(Localizer.class);
  
  public CyclePage(Program program) {
    // An empty title goes to the superclass and is replaced at once by the localized one.
    super("");
    setTitle(i18n.getString("ProgramWizard.CyclePage.title"));
    setDescription(i18n.getString("ProgramWizard.CyclePage.desc"));
    this.program = program;
  }
  
  public String getHelpText() {
    return i18n.getString("ProgramWizard.CyclePage.help");
  }
  
  @Override
  public int getLeftPaneItems() {
    return 12;
  }
  
  @Override
  public JComponent createWizardContent() {
    view = new CyclePanel(program, getOwner());
    // Registered so the panel receives page events, including PAGE_CLOSING, where it writes its
    // values back to the program.
    addPageListener(view);
    return view;
  }

  @Override
  public void setupWizardButtons() {
    // The same event ID is sent for BACK, NEXT and FINISH.
    fireButtonEvent(3301, "BACK");
    fireButtonEvent(3301, "NEXT");
    fireButtonEvent(3301, "FINISH");
  }

}
