/*
 * Wizard page for a program's start, stop, enable and disable conditions. It sets a localized
 * title and description. When its content is requested, it picks a panel by the program's device
 * type and registers that panel as a page listener, so the panel can write the chosen conditions
 * back into the shared Program.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;
import com.evreto.commons.types.DeviceType;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConditionsPage extends AbstractWizardPage {

    // Members
    private Program program;
    private JPanel view;

    // I18n
    private Localizer i18n = Context.getBean(Localizer.class);

    public ConditionsPage(Program program) {
        super("");

        setTitle(i18n.getString("ProgramWizard.ConditionsPage.title"));
        setDescription(i18n.getString("ProgramWizard.ConditionsPage.desc"));

        this.program = program;
    }

    @Override
    public String getHelpText() {
        return i18n.getString("ProgramWizard.ConditionsPage.help");
    }

    @Override
    public int getLeftPaneItems() {
        return 12;
    }

    @Override
    public JComponent createWizardContent() {
        // Devices that are part of SAPIR get ConditionsPanelSapir, and every other device gets
        // ConditionsPanel.
        if (program.getDeviceID().isPartOf(DeviceType.SAPIR)) {
            view = new ConditionsPanelSapir(program);
        } else {
            view = new ConditionsPanel(program);
        }
        // view is typed as JPanel, so this cast needs both panel classes to implement
        // PageListener, or it fails at runtime with ClassCastException.
        addPageListener((PageListener) view);
        return view;
    }

    @Override
    public void setupWizardButtons() {
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3301, "NEXT");
        fireButtonEvent(3301, "FINISH");
    }
}
