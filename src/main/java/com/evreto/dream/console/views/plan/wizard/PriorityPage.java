/*
 * Wizard page for the program's priority, supplying localized title, description and help text.
 * When the wizard asks for content, it builds a PriorityPanel on the shared Program and registers
 * it as a page listener, so the panel can store the chosen priority when the page closes.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JComponent;

public class PriorityPage extends AbstractWizardPage
{
    private Program program;
    private PriorityPanel view;
    private Localizer i18n = Context.getBean(Localizer.class);

    public PriorityPage(Program program)
    {
        // An empty title goes to super() because i18n is initialized only after the superclass
        // constructor returns.
        super("");
        setTitle(i18n.getString("ProgramWizard.PriorityPage.title"));
        setDescription(i18n.getString("ProgramWizard.PriorityPage.desc"));

        this.program = program;
    }

    public String getHelpText()
    {
        return i18n.getString("ProgramWizard.PriorityPage.help");
    }

    public int getLeftPaneItems()
    {
        return 12;
    }

    public JComponent createWizardContent()
    {
        view = new PriorityPanel(program);
        addPageListener(view);
        return view;
    }

    public void setupWizardButtons()
    {
        // 3301: enable button
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3301, "NEXT");
        fireButtonEvent(3301, "FINISH");
    }
}
