/*
 * Wizard page for a program's completion flag. It sets a localized title and description, then
 * builds a CompletionOptionPanel for the shared Program when its content is requested. It
 * registers that panel as a page listener so the panel can write its choice back.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JComponent;

public class CompletionOptionPage extends AbstractWizardPage {

    // Members
    private Program program;
    private CompletionOptionPanel view;

    // I18n
    private Localizer i18n = Context.getBean(Localizer.class);

    public CompletionOptionPage(Program program) {
        super("");

        setTitle(i18n.getString("ProgramWizard.CompletionOptionPage.title"));
        setDescription(i18n.getString("ProgramWizard.CompletionOptionPage.desc"));

        this.program = program;
    }

    @Override
    public String getHelpText() {
        return i18n.getString("ProgramWizard.CompletionOptionPage.help");
    }

    @Override
    public int getLeftPaneItems() {
        return 12;
    }

    @Override
    public JComponent createWizardContent() {
        // The panel is built here, not in the constructor, and the listener registration is what
        // lets the panel's pageEventFired reach the Program.
        view = new CompletionOptionPanel(program);
        addPageListener(view);
        return view;
    }

    @Override
    public void setupWizardButtons() {
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3301, "NEXT");
        fireButtonEvent(3301, "FINISH");
    }
}
