/*
 * Panel with two combo boxes filled with "00" to "99", whose selected index is written straight
 * into the Program's days cycle and left cycle days whenever the user picks a value. Edits take
 * effect immediately rather than on page close, which is why pageEventFired does nothing. The
 * populated flag stops the fill-in phase from writing to the program.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.PageEvent;
import com.evreto.controllers.dream.model.Program;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jdesktop.swingx.border.DropShadowBorder;

public class ScheduleDaysPanel extends ProgramWizardPanel
{
	private Program program;
	private boolean populated;

	public ScheduleDaysPanel(final Program program)
	{
		this.program = program;

		initComponents();

		// Each value is zero-padded to two digits, e.g. 7 becomes "07", so an item's index equals
		// the number shown and the selected index can be stored as is.
		for (int ix = 0; ix <= 99; ix++)
		{
			days.addItem(String.format("%02d", ix));
			left.addItem(String.format("%02d", ix));
		}

		// Adding the first item to an empty combo selects it and fires an action event. Because
		// the flag is still false during the loop, that event does not write 0 into both program
		// fields before they are loaded below.
		populated = true;

		// load program
		days.setSelectedIndex(program.getDaysCycle());
		left.setSelectedIndex(program.getLeftCycleDays());
	}

	@Override
	public void validate()
	{
		super.validate();
	}

	@Override
	public void pageEventFired(final PageEvent event)
	{
	}

	private void daysActionPerformed(final ActionEvent e)
	{
		if (populated)
		{
			program.setDaysCycle(days.getSelectedIndex());
		}
	}

	private void leftActionPerformed(final ActionEvent e)
	{
		if (populated)
		{
			program.setLeftCycleDays(left.getSelectedIndex());
		}
	}

	private void initComponents()
	{
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		label1 = new JLabel();
		days = new JComboBox<>();
		label2 = new JLabel();
		label3 = new JLabel();
		left = new JComboBox<>();
		label4 = new JLabel();

		// ======== this ========
		setBorder(new DropShadowBorder(Color.gray, 10, 0.5f, 12, true, true, true, true));
		CellConstraints cc = new CellConstraints();

		// Glue columns at both ends center the row, and the 10dlu rows above and below pad row 3.
		// Row 3 holds every control: label1, days and label2 in columns 3, 5 and 7, then label3,
		// left and label4 in columns 9, 11 and 13.
		setLayout(new FormLayout(
			"$glue, $lcgap, default, $lcgap, 50px, $lcgap, default, 10dlu, 3*(default, $lcgap), $glue",
			"10dlu, $lgap, default, $lgap, 10dlu"));

		// ---- label1 ----
		add(label1, cc.xy(3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));

		// ---- days ----
		days.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				daysActionPerformed(e);
			}
		});
		add(days, cc.xy(5, 3));

		// ---- label2 ----
		add(label2, cc.xy(7, 3));

		// ---- label3 ----
		add(label3, cc.xy(9, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));

		// ---- left ----
		left.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				leftActionPerformed(e);
			}
		});
		add(left, cc.xy(11, 3));

		// ---- label4 ----
		add(label4, cc.xy(13, 3));

		// I18n
		initComponentsI18n();
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	private void initComponentsI18n()
	{
		ResourceBundle bundle = i18n.getBundle();

		// JFormDesigner - Component i18n initialization - DO NOT MODIFY //GEN-BEGIN:initI18n
		label1.setText(bundle.getString("ProgramWizard.ScheduleDaysPanel.label1.text"));
		label2.setText(bundle.getString("ProgramWizard.ScheduleDaysPanel.label2.text"));
		label3.setText(bundle.getString("ProgramWizard.ScheduleDaysPanel.label3.text"));
		label4.setText(bundle.getString("ProgramWizard.ScheduleDaysPanel.label4.text"));
		// JFormDesigner - End of component i18n initialization //GEN-END:initI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JLabel label1;
	private JComboBox days;
	private JLabel label2;
	private JLabel label3;
	private JComboBox left;
	private JLabel label4;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
