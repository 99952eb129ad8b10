/*
 * Edits the start times and optional stop time of a Program in a wizard panel laid out with
 * FormLayout. Adding or removing a start first copies all field values into the program through
 * validate, then changes the program's start list and calls rebuild, which discards every
 * component and recreates the fields from the program. Between rebuilds, start-field edits go
 * straight to the program through change listeners. The stop time is written in validate, or reset
 * to zero when the checkbox is cleared. Extra start slots (six in all) and the add button are
 * offered only when Helper reports multiple starts for the program's device.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.types.TimeFormat;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.editors.TimeField;
import com.evreto.dream.console.utils.Helper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimesPanel extends ProgramWizardPanel {
	
	private List<TimeField> startTimes = Lists.newArrayList();
	private TimeField endTime;
	
	private Program program;
	/**
	 * Decided once per panel from the device ID, so it does not change across rebuilds.
	 */
	private boolean multiStarts;
	
	private JButton addStartButton;
	private JLabel label1;
	private JCheckBox forceStop;
	
	public TimesPanel(Program program) {
		this.program = program;
		multiStarts = Helper.supportMulitpleStarts(program.getDeviceID());
		rebuild();
	}
	
	/**
	 * Rebuilds every component from the program after each add or remove. Empty slots get no field,
	 * so each field keeps its slot index in "time.index".
	 */
	private void rebuild() {
		removeAll();
		startTimes.clear();
		initComponents();
		
		addStartButton.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		addStartButton.setVisible(false);
		addStartButton.setToolTipText(i18n.getString("common.ADD"));

		// A zero first start is dropped here, so slot 0 shows whatever start the program reports
		// next.
		if (program.getStartTime(0) == 0) {
			program.removeStartTime(0);
		}
		// Slot 0 always gets a field, even when its value is zero.
		addStartTime(0);
		addStopTime();
		
		List<Integer> times = program.getStartTimes();
		if (multiStarts) {
			// Slots 1 to 5 get a field only when their time is positive, so getStartTimes must
			// return at least six entries.
			for (int i = 1; i < 6; i++) {
				if (times.get(i) > 0) { 
					addStartTime(i);
				}
			}
			// Shows the add button only while the first start is set and slot 5 is free; for
			// example, with starts 60, 120, 0, 0, 0, 0 it is visible.
			addStartButton.setVisible(program.getStartTime(0) > 0 && program.getStartTime(5) == 0);
		}

		revalidate();
		repaint();
	}
	
	private void addStartTime(int pos) {
		// Slot rows are 3, 5, 7, 9, 11, 13, which are the six fill rows of the form's row spec;
		// slot 2 lands in row 7.
		int y = 3 + pos * 2;
		CellConstraints cc = new CellConstraints();

		TimeField timeField = new TimeField(TimeFormat.HM, false);
		timeField.setValue(program.getStartTime(pos));
		timeField.setBackground(Color.white);
		timeField.setBorder(new LineBorder(Color.gray));
		// The listener and validate read this index to write the value into the matching program
		// slot, not the list position.
		timeField.putClientProperty("time.index", pos);
		timeField.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				TimeField tf = (TimeField)e.getSource();
				int index = (Integer)tf.getClientProperty("time.index");
				program.setStartTime((int)tf.getValue(), index);
				// Uses the same condition as rebuild, so the add button appears or hides while the
				// user types a first start.
				addStartButton.setVisible(multiStarts && program.getStartTime(0) > 0 && program.getStartTime(5) == 0);
			}
		});

		startTimes.add(timeField);
		add(timeField, cc.xy(7, y, CellConstraints.DEFAULT, CellConstraints.BOTTOM));
		
		// Slot 0 has no remove button, so column 9 of row 3 stays free for the force-stop
		// checkbox.
		if (pos > 0) {
			JButton removeButton = new JButton();
			removeButton.setSize(100, 100);
			removeButton.putClientProperty("time.index", pos);
			removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
			removeButton.setToolTipText(i18n.getString("common.REMOVE"));
			removeButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Copies all field values into the program first, so edits made in other
					// fields survive the rebuild.
					// validate drops a zero first start, which moves the later starts down by one.
					boolean shifted = (int)startTimes.get(0).getValue() == 0;
					TimesPanel.this.validate();
					
					JButton button = (JButton)e.getSource();
					// Example: the first field is zero and the user removes slot 3; validate has
					// already dropped slot 0, so program index 2 is removed.
					int index = (Integer)button.getClientProperty("time.index") - (shifted ? 1 : 0);
					program.removeStartTime(index);
					rebuild();
				}
			});
			
			add(removeButton, cc.xy(9, y, CellConstraints.LEFT, CellConstraints.DEFAULT));
		}
	}
	
	private void addStopTime() {
		CellConstraints cc = new CellConstraints();

		endTime = new TimeField(TimeFormat.HM, false);
		endTime.setBackground(Color.white);
		endTime.setBorder(new LineBorder(Color.gray));

		cc = new CellConstraints();
		add(endTime, cc.xy(11, 3, CellConstraints.DEFAULT, CellConstraints.BOTTOM));
		endTime.setValue(program.getStopTime());
		forceStop.setSelected(program.getStopTime() > 0);
		// Calling the handler with null applies the restored checkbox state: the field is enabled
		// only when a stop time exists.
		forceStopActionPerformed(null);
	}

	private void addStartButtonActionPerformed(ActionEvent e) {
		validate();
		
		// The default for a new start grows with the number of fields; with two start fields it is
		// 180.
		program.addStartTime((startTimes.size() + 1) * 60);
		rebuild();
	}

	private void forceStopActionPerformed(ActionEvent e) {
		if (!forceStop.isSelected()) {
			endTime.setEnabled(false);
			// Clearing the checkbox writes zero at once, and validate also writes zero while it
			// stays unchecked.
			program.setStopTime(0);
		} else {
			endTime.setEnabled(true);
		}
	}
	
	@Override
	public void validate() {
		// Writes each field back by its stored slot index, so gaps between slots are preserved.
		for (int i = 0; i < startTimes.size(); i++) {
			TimeField tf = startTimes.get(i);
			program.setStartTime((int)tf.getValue(), (Integer)tf.getClientProperty("time.index"));
		}
		program.setStopTime(forceStop.isSelected() ? (int)endTime.getValue() : 0);
		// Dropping a zero first start after the write-back is what shifts the indices that the
		// remove handler corrects for.
		if (program.getStartTime(0) == 0)
			program.removeStartTime(0);
		
		// This overrides Container.validate, so any layout validation of this panel also pushes
		// field values into the program.
		super.validate();
	}
	
	private void initComponents() {
		addStartButton = new JButton();
		label1 = new JLabel();
		forceStop = new JCheckBox();
		CellConstraints cc = new CellConstraints();

		// Columns: 3 holds the add button, 5 the label, 7 the start fields, 9 the checkbox and
		// remove buttons, and 11 the stop field.
		setLayout(new FormLayout(
			"$glue, $lcgap, center:32px, $lcgap, default, 2*($lcgap, left:default), $lcgap, default, $lcgap, $glue",
			"1dlu, $lgap, fill:default, 5*($lgap, fill:default:grow), $lgap"));

		addStartButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addStartButtonActionPerformed(e);
			}
		});
		add(addStartButton, cc.xy(3, 3));
		add(label1, cc.xy(5, 3));

		forceStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forceStopActionPerformed(e);
			}
		});
		add(forceStop, cc.xy(9, 3));

		initComponentsI18n();
	}
	
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		label1.setText(bundle.getString("ProgramWizard.SchedulePanel.label1.text"));
		forceStop.setText(bundle.getString("ProgramWizard.SchedulePanel.forceStop.text"));
	}
}
