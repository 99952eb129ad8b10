/*
 * Wizard page for the program's schedule, supplying localized title, description and help text.
 * When content is requested, it builds a SchedulePanel on the shared Program and registers it as a
 * listener for this page's events.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JComponent;

public class SchedulePage extends AbstractWizardPage
{
    private Program program;
    private SchedulePanel view;
    private Localizer i18n = Context.getBean(Localizer.class);

    public SchedulePage(final Program program)
    {
        // An empty title goes to super() because i18n is initialized only after the superclass
        // constructor returns.
        super("");
        setTitle(i18n.getString("ProgramWizard.SchedulePage.title"));
        setDescription(i18n.getString("ProgramWizard.SchedulePage.desc"));

        this.program = program;
    }

    public String getHelpText()
    {
        return i18n.getString("ProgramWizard.SchedulePage.help");
    }

    public int getLeftPaneItems()
    {
        return 12;
    }

    public JComponent createWizardContent()
    {
        view = new SchedulePanel(program);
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
