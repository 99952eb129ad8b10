/*
 * Wizard page for the program's name. It supplies localized title, description and help text. When
 * content is requested, it builds a NamePanel over the shared Program and registers it as this
 * page's listener, so the panel receives the page's open and close events.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JComponent;

public class NamePage extends AbstractWizardPage
{
    private Program program;
    private NamePanel view;
    private Localizer i18n = Context.getBean(Localizer.class);

    public NamePage(final Program program)
    {
        // The superclass gets an empty title because instance fields such as i18n are initialized
        // only after super() returns, so the localized title can only be set afterwards.
        super("");
        setTitle(i18n.getString("ProgramWizard.NamePage.title"));
        setDescription(i18n.getString("ProgramWizard.NamePage.desc"));

        this.program = program;
    }

    public String getHelpText()
    {
        return i18n.getString("ProgramWizard.NamePage.help");
    }

    public int getLeftPaneItems()
    {
        return 12;
    }

    public JComponent createWizardContent()
    {
        view = new NamePanel(program);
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
