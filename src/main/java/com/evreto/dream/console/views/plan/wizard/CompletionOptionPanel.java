/*
 * Panel with a two-item Boolean combo (FALSE, TRUE) for the program's completion flag, shown
 * through an enable/disable converter. It copies the current selection into the Program on every
 * page event it receives.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.PageEvent;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.converters.EnableDisableConverter;
import com.evreto.dream.console.renderers.ConversionRenderer;

import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class CompletionOptionPanel extends ProgramWizardPanel {

    private Program program;
    private JLabel completionLabel;
    private JComboBox completionCombo;

    public CompletionOptionPanel(Program program) {
        // initComponents creates completionCombo, so it must run before the combo is filled or
        // given a renderer.
        initComponents();
        this.program = program;

        completionCombo.addItem(Boolean.FALSE);
        completionCombo.addItem(Boolean.TRUE);

        // The stored value is matched by equals against the two Boolean items already added.
        completionCombo.setSelectedItem(program.getCompletion());
        completionCombo.setRenderer(new ConversionRenderer(Boolean.class, EnableDisableConverter.CONTEXT));
    }

    @Override
    public void pageEventFired(PageEvent e) {
        // No check of event ID or source here, so any page event, not only leaving the page
        // forward, overwrites the program's completion with the current selection.
        Boolean completion = (Boolean) completionCombo.getSelectedItem();

        program.setCompletion(completion);
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        completionLabel = new JLabel();
        completionCombo = new JComboBox<>();

        // Single row: the label column, a related-component gap, then a fixed 100-pixel column for
        // the combo.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "default, $lcgap, 100px",
            "default"));

        //---- completionLabel ----
        add(completionLabel, cc.xy(1, 1));

        //---- completionCombo ----
        add(completionCombo, cc.xy(3, 1));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents

        initComponentsI18n();
    }

    private void initComponentsI18n() {
        // Set component labels
        ResourceBundle bundle = i18n.getBundle();
        // i18n is inherited from ProgramWizardPanel, and a missing key makes getString throw
        // MissingResourceException while the panel is being constructed.
        completionLabel.setText(bundle.getString("ProgramWizard.CompletionOptionPanel.completionLabel.text"));
    }
}
