/*
 * A wizard panel that chooses how a program is scheduled: no schedule, a run list, or a day cycle,
 * through three exclusive radio buttons. Each button's handler swaps a parameter panel into form
 * row 3 and a shared times panel into row 5, or removes both for "no schedule", and updates the
 * Program to match. The constructor replays the handler for the program's current schedule type
 * with a null event, so the panels appear without resetting the stored schedule. When the page is
 * closing for any reason other than cancel, validate() is called on whichever child panels exist.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.evreto.controllers.dream.model.Program;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SchedulePanel extends ProgramWizardPanel {

	private Program program;

	public SchedulePanel(Program program) {
		this.program = program;
		initComponents();

		// Handlers only reset program data when given a non-null event, so passing null rebuilds
		// the panels while keeping the loaded schedule. setSelected does not fire action
		// listeners, so the handler is not run a second time.
		switch (program.getScheduleType()) {
		case RUNLIST:
			runListActionPerformed(null);
			runList.setSelected(true);
			break;
		case CYCLIC:
			dayCycleActionPerformed(null);
			dayCycle.setSelected(true);
			break;
		case NONE:
			noScheduleActionPerformed(null);
			noSchedule.setSelected(true);
			break;
		}
	}

	@Override
	public void pageEventFired(PageEvent event) {
		switch (event.getID()) {
		case PageEvent.PAGE_CLOSING:
			// A cancel is recognised either by the button's name or by its text "CANCEL" in any
			// case; validation is skipped so cancelling never runs it.
			if (event.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton)event.getSource()).getName()) || ((JButton)event.getSource()).getText().equalsIgnoreCase("CANCEL")))
				return;
			if (timePanel != null) {
				timePanel.validate();
			}
			if (paramsPanel != null) {
				paramsPanel.validate();
			}
		}
	}

	/**
	 * Both panel fields are set to null, not just removed, so the run-list and day-cycle handlers
	 * will create a new times panel later. The program's schedule and start time are cleared.
	 */
	private void noScheduleActionPerformed(ActionEvent e) {
		if (paramsPanel != null) {
			remove(paramsPanel);
			paramsPanel = null;
		}
		if (timePanel != null) {
			remove(timePanel);
			timePanel = null;
		}
		program.resetSchedule();
		program.setStartTime(null);
		updateUI();
	}

	/**
	 * A new run-list parameter panel always replaces the current one. The times panel is reused if
	 * it exists, so switching between run list and day cycle keeps it.
	 */
	private void runListActionPerformed(ActionEvent e) {
		CellConstraints cc = new CellConstraints();
		if (paramsPanel != null) {
			remove(paramsPanel);
		}
		paramsPanel = new ScheduleRunlistPanel(program);
		add(paramsPanel, cc.xy(2, 3));
		if (timePanel == null) {
			timePanel = new TimesPanel(program);
			add(timePanel, cc.xy(2, 5));
		}
		// Only a user click resets the program: the day cycle is set to 0 and a default run list
		// is installed. The constructor's null-event call leaves existing data intact.
		if (e != null) {
			program.setDaysCycle(0);
			program.defaultRunlist();
			updateUI();
		}
	}

	/**
	 * Mirrors the run-list handler with the days parameter panel. On a real click, only
	 * resetSchedule is applied to the program.
	 */
	private void dayCycleActionPerformed(ActionEvent e) {
		CellConstraints cc = new CellConstraints();
		if (paramsPanel != null) {
			remove(paramsPanel);
		}
		paramsPanel = new ScheduleDaysPanel(program);
		add(paramsPanel, cc.xy(2, 3));
		if (timePanel == null) {
			timePanel = new TimesPanel(program);
			add(timePanel, cc.xy(2, 5));
		}
		if (e != null) {
			program.resetSchedule();
			updateUI();
		}
	}


	private void initComponents() {
		panel1 = new JPanel();
		noSchedule = new JRadioButton();
		runList = new JRadioButton();
		dayCycle = new JRadioButton();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		// The middle column grows. Rows 1, 3 and 5 hold the mode buttons, the parameter panel and
		// the times panel, which is why the handlers add to cc.xy(2, 3) and cc.xy(2, 5).
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"fill:default, $rgap, fill:default, $lgap, fill:default, $rgap"));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
				"$glue, $lcgap, 2*(default, $rgap), default, $glue",
				"default"));

			//---- noSchedule ----
			noSchedule.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					noScheduleActionPerformed(e);
				}
			});
			panel1.add(noSchedule, cc.xy(3, 1));

			//---- runList ----
			runList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					runListActionPerformed(e);
				}
			});
			panel1.add(runList, cc.xy(5, 1));

			//---- dayCycle ----
			dayCycle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dayCycleActionPerformed(e);
				}
			});
			panel1.add(dayCycle, cc.xy(7, 1));
		}
		add(panel1, cc.xy(2, 1));

		// Grouping makes the three modes mutually exclusive, so only one button is selected at a
		// time.
		ButtonGroup scheduleTypeGroup = new ButtonGroup();
		scheduleTypeGroup.add(noSchedule);
		scheduleTypeGroup.add(runList);
		scheduleTypeGroup.add(dayCycle);

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();

		noSchedule.setText(bundle.getString("ProgramWizard.SchedulePanel.noSchedule.text"));
		runList.setText(bundle.getString("ProgramWizard.SchedulePanel.runList.text"));
		dayCycle.setText(bundle.getString("ProgramWizard.SchedulePanel.dayCycle.text"));
	}




	/**
	 * Null whenever no schedule parameters are shown; every handler and pageEventFired check for
	 * null before use.
	 */
	private JPanel paramsPanel;
	private JPanel timePanel;
	private JPanel panel1;
	private JRadioButton noSchedule;
	private JRadioButton runList;
	private JRadioButton dayCycle;
}
