package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.evreto.controllers.dream.model.Program;

import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Priority editor where the combo index is the priority itself: item i is the text of i, 0 through
 * 9.
 */
public class PriorityPanel extends ProgramWizardPanel
{
	private Program program;

	public PriorityPanel(final Program program)
	{
		initComponents();
		this.program = program;
		// The stored priority must be -1..9. Any other value makes setSelectedIndex throw
		// IllegalArgumentException.
		priorityCombo.setSelectedIndex(program.getPriority());
	}

	@Override
	public void pageEventFired(final PageEvent event)
	{
		// only act when the page is closing
		if (event.getID() != PageEvent.PAGE_CLOSING)
			return;

		// Cancel discards the selection. Every other close writes the index back, including -1
		// when nothing is selected.
		if (event.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton) event.getSource()).getName()) || ((JButton) event.getSource()).getText().equalsIgnoreCase("CANCEL")))
		{
			return;
		}

		// store user changes to program
		program.setPriority(priorityCombo.getSelectedIndex());
	}

	private void initComponents()
	{
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		label1 = new JLabel();
		priorityCombo = new JComboBox<>();

		// ---- this ----
		CellConstraints cc = new CellConstraints();

		setLayout(new FormLayout(
			"default, $lcgap, 50px",
			"default"));

		// ---- label1 ----
		add(label1, cc.xywh(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

		// ---- priorityCombo ----
		priorityCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", }));
		// Twelve rows is more than the ten items, so the popup lists them all without scrolling.
		priorityCombo.setMaximumRowCount(12);
		add(priorityCombo, cc.xy(3, 1));

		// I18n
		initComponentsI18n();
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	private void initComponentsI18n()
	{
		ResourceBundle bundle = i18n.getBundle();

		// JFormDesigner - Component i18n initialization - DO NOT MODIFY //GEN-BEGIN:initI18n
		label1.setText(bundle.getString("ProgramWizard.PriorityPanel.label1.text"));
		// JFormDesigner - End of component i18n initialization //GEN-END:initI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JLabel label1;
	private JComboBox priorityCombo;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
