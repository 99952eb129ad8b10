/*
 * Panel with four checkbox and combo pairs that choose a program's start, stop, enable and disable
 * conditions from the device's condition list. The constructor fills all four combos with the same
 * conditions and clears their selection. It then ticks and enables each pair whose stored index
 * resolves to a condition. Ticking a checkbox enables its combo and selects the first entry, while
 * unticking disables it and clears the selection. When the page closes by anything but Cancel,
 * each selection is turned back into an index, with 0 for none, and stored on the Program.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.renderers.ConditionListRenderer;
import com.evreto.dream.console.utils.Helper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class ConditionsPanel extends ProgramWizardPanel {

    // Members
    private Program program;
    /**
     * Each checkbox gates the combo beside it, and all eight controls start disabled in
     * initComponents.
     */
    private JCheckBox startCheckBox;
    private JComboBox startComboBox;
    private JCheckBox endCheckBox;
    private JComboBox endComboBox;
    private JCheckBox enableCheckBox;
    private JComboBox enableComboBox;
    private JCheckBox disableCheckBox;
    private JComboBox disableComboBox;

    public ConditionsPanel(Program program) {
        initComponents();
        this.program = program;

        //TODO rethink each item in page. Perhaps it'll be more convenient to have checkboxes with description
        // strings under each check box
        ConditionListRenderer renderes = new ConditionListRenderer();
        // One renderer and one listener instance are shared by all four combos, and the listener
        // recolors whichever combo fired.
        ComboSelector selector = new ComboSelector();

        // Add renderers
        startComboBox.setRenderer(renderes);
        startComboBox.addActionListener(selector);

        endComboBox.setRenderer(renderes);
        endComboBox.addActionListener(selector);

        enableComboBox.setRenderer(renderes);
        enableComboBox.addActionListener(selector);

        disableComboBox.setRenderer(renderes);
        disableComboBox.addActionListener(selector);

        Collection<Condition> conditions = Helper.getConditions(program.getDeviceID());
        // The checkboxes stay disabled when the device has no conditions, so an empty combo can
        // never be switched on by the user.
        if (!conditions.isEmpty()) {
            startCheckBox.setEnabled(true);
            endCheckBox.setEnabled(true);
            enableCheckBox.setEnabled(true);
            disableCheckBox.setEnabled(true);
        }

        // The same Condition objects go into all four combos, but each combo has its own model, so
        // their selections stay independent.
        for (Condition condition : conditions) {
            startComboBox.addItem(condition);
            endComboBox.addItem(condition);
            enableComboBox.addItem(condition);
            disableComboBox.addItem(condition);
        }

        // addItem auto-selects the first item added to an empty combo, so selection is cleared
        // here; without this, pageEventFired would store the first condition even for pairs the
        // user never ticked.
        startComboBox.setSelectedIndex(-1);
        endComboBox.setSelectedIndex(-1);
        enableComboBox.setSelectedIndex(-1);
        disableComboBox.setSelectedIndex(-1);

        // Set selected conditions (given program has at least one condition set)
        ID deviceID = program.getDeviceID();
        // A null result leaves the pair unticked and its combo disabled with no selection.
        Condition condition =
            Helper.getConditionByIndex(deviceID, program.getStartCondition());

        if (condition != null) {
            startCheckBox.setSelected(true);
            startComboBox.setEnabled(true);
            // setSelectedItem only selects an item equal to one in the combo; if none matches, the
            // box is ticked but the selection stays cleared and index 0 is written back.
            startComboBox.setSelectedItem(condition);
            updateForeground(startComboBox);
        }

        condition = Helper.getConditionByIndex(deviceID, program.getStopCondition());
        if (condition != null) {
            endCheckBox.setSelected(true);
            endComboBox.setEnabled(true);
            endComboBox.setSelectedItem(condition);
            updateForeground(endComboBox);
        }

        condition = Helper.getConditionByIndex(deviceID, program.getEnableCondition());
        if (condition != null) {
            enableCheckBox.setSelected(true);
            enableComboBox.setEnabled(true);
            enableComboBox.setSelectedItem(condition);
            updateForeground(enableComboBox);
        }

        condition = Helper.getConditionByIndex(deviceID, program.getDisableCondition());
        if (condition != null) {
            disableCheckBox.setSelected(true);
            disableComboBox.setEnabled(true);
            disableComboBox.setSelectedItem(condition);
            updateForeground(disableComboBox);
        }
    }

    /**
     * Applies changes (when pressing next)
     *
     * @param event Page event
     */
    @Override
    public void pageEventFired(PageEvent event) {
        // Only page events with ID PAGE_CLOSING write back. Any other ID leaves the program
        // unchanged.
        if (event.getID() != PageEvent.PAGE_CLOSING) {
            return;
        }
        // An event whose source is the Cancel button (named CANCEL, or labelled so in any letter
        // case) also skips the write-back.
        if ((event.getSource() instanceof JButton)
            && (ButtonNames.CANCEL.equals(((JButton) event.getSource()).getName())
                || ((JButton) event.getSource()).getText().equalsIgnoreCase("CANCEL"))) {
            return;
        }
        // A combo with no selection stores 0, which happens when its box is unticked or the list
        // was empty; otherwise the condition's IDD index is stored. For example, a selected
        // condition whose ID has IDD index 5 sets the start condition to 5.
        int index;
        Condition condition;
        condition = (Condition) startComboBox.getSelectedItem();
        index = condition == null ? 0 : condition.getId().getIddIndex();
        program.setStartCondition(index);
        condition = (Condition) endComboBox.getSelectedItem();
        index = condition == null ? 0 : condition.getId().getIddIndex();
        program.setStopCondition(index);
        condition = (Condition) enableComboBox.getSelectedItem();
        index = condition == null ? 0 : condition.getId().getIddIndex();
        program.setEnableCondition(index);
        condition = (Condition) disableComboBox.getSelectedItem();
        index = condition == null ? 0 : condition.getId().getIddIndex();
        program.setDisableCondition(index);
    }

    /**
     * Ticking enables the combo and selects index 0, the first condition. Unticking disables it
     * and sets index -1, so pageEventFired writes 0 for this slot. Index 0 is valid here because
     * the checkbox is enabled only when conditions exist.
     */
    private void startCheckBoxActionPerformed(ActionEvent e) {
        startComboBox.setEnabled(startCheckBox.isSelected());
        startComboBox.setSelectedIndex(startComboBox.isEnabled() ? 0 : -1);
        updateForeground(startComboBox);
    }

    /**
     * Same toggle rule as startCheckBoxActionPerformed, applied to the stop condition combo.
     */
    private void endCheckBoxActionPerformed(ActionEvent e) {
        endComboBox.setEnabled(endCheckBox.isSelected());
        endComboBox.setSelectedIndex(endComboBox.isEnabled() ? 0 : -1);
        updateForeground(endComboBox);
    }

    /**
     * Same toggle rule as startCheckBoxActionPerformed, applied to the enable condition combo.
     */
    private void enableCheckBoxActionPerformed(ActionEvent e) {
        enableComboBox.setEnabled(enableCheckBox.isSelected());
        enableComboBox.setSelectedIndex(enableComboBox.isEnabled() ? 0 : -1);
        updateForeground(enableComboBox);
    }

    /**
     * Same toggle rule as startCheckBoxActionPerformed, applied to the disable condition combo.
     */
    private void disableCheckBoxActionPerformed(ActionEvent e) {
        disableComboBox.setEnabled(disableCheckBox.isSelected());
        disableComboBox.setSelectedIndex(disableComboBox.isEnabled() ? 0 : -1);
        updateForeground(disableComboBox);
    }

    /**
     * Updates combo foreground color, according to selected item status
     *
     * @param combo Combo box (source)
     */
    private void updateForeground(JComboBox combo) {
        // Disabled conditions are drawn gray and enabled ones black. With no selection the method
        // returns early, so an unticked combo keeps whatever color it last had.
        Condition condition = (Condition) combo.getSelectedItem();
        if (condition == null) {
            return;
        }
        combo.setForeground(condition.isEnabled() ? Color.BLACK : Color.GRAY);
    }

    /**
     * Combo box selector class
     */
    class ComboSelector implements ActionListener {

        /**
         * Sets item color when the value is changed
         *
         * @param e Source
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs on every selection change, including the programmatic ones made by the
            // constructor and the checkbox handlers.
            updateForeground((JComboBox) e.getSource());
        }
    }

    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        startCheckBox = new JCheckBox();
        startComboBox = new JComboBox<>();
        endCheckBox = new JCheckBox();
        endComboBox = new JComboBox<>();
        enableCheckBox = new JCheckBox();
        enableComboBox = new JComboBox<>();
        disableCheckBox = new JCheckBox();
        disableComboBox = new JComboBox<>();

        // Two columns (checkbox, then a growing combo) and seven rows, where rows 1, 3, 5 and 7
        // hold the pairs and the even rows are gaps.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "default, $rgap, default:grow",
            "default, $rgap, 2*(default, $lgap), default"));

        //---- startCheckBox ----
        startCheckBox.setEnabled(false);
        // The anonymous listener only forwards to the handler method, which holds the toggle
        // logic.
        startCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startCheckBoxActionPerformed(e);
            }
        });
        add(startCheckBox, cc.xy(1, 1));

        //---- startComboBox ----
        startComboBox.setEnabled(false);
        add(startComboBox, cc.xy(3, 1));

        //---- endCheckBox ----
        endCheckBox.setEnabled(false);
        endCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                endCheckBoxActionPerformed(e);
            }
        });
        add(endCheckBox, cc.xy(1, 3));

        //---- endComboBox ----
        endComboBox.setEnabled(false);
        add(endComboBox, cc.xy(3, 3));

        //---- enableCheckBox ----
        enableCheckBox.setEnabled(false);
        enableCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                enableCheckBoxActionPerformed(e);
            }
        });
        add(enableCheckBox, cc.xy(1, 5));

        //---- enableComboBox ----
        enableComboBox.setEnabled(false);
        add(enableComboBox, cc.xy(3, 5));

        //---- disableCheckBox ----
        disableCheckBox.setEnabled(false);
        disableCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                disableCheckBoxActionPerformed(e);
            }
        });
        add(disableCheckBox, cc.xy(1, 7));

        //---- disableComboBox ----
        disableComboBox.setEnabled(false);
        add(disableComboBox, cc.xy(3, 7));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents

        initComponentsI18n();
    }

    /**
     * Labels come from the inherited i18n bundle, and because initComponents calls this, a missing
     * key throws MissingResourceException during construction.
     */
    private void initComponentsI18n() {
        ResourceBundle bundle = i18n.getBundle();
        startCheckBox.setText(bundle.getString("ProgramWizard.ConditionsPanel.startCheckBox.text"));
        endCheckBox.setText(bundle.getString("ProgramWizard.ConditionsPanel.endCheckBox.text"));
        enableCheckBox.setText(bundle.getString("ProgramWizard.ConditionsPanel.enableCheckBox.text"));
        disableCheckBox.setText(bundle.getString("ProgramWizard.ConditionsPanel.disableCheckBox.text"));
    }
}
