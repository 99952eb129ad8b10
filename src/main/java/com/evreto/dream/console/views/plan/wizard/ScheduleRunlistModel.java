/*
 * A one-row table model in which each column is one day of the device's run list. The column count
 * is taken from the device's run-list size, cells show a one-letter action code, and the device's
 * current day is highlighted through the cell style. The program's run list is copied in at
 * construction, and each setAction call writes the whole list back to the program.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ScheduleRunlistModel extends AbstractTableModel implements StyleModel {

	private CellStyles styles;
	private List<ScheduleAction> actions = Lists.newArrayList();
	private Program program;
	private int currentDay;
	private int rlistSize;

	public ScheduleRunlistModel(Program program) {
		this.program = program;
		Dream device = Context.getDevice(program);
		currentDay = device.getRlistCurrentDay();
		rlistSize = device.getRlistSize();
		List<ScheduleAction> plist;
		plist = program.getRunList();
		// An empty run list is first replaced by the program's default, so the copy below starts
		// from real entries.
		if (plist.isEmpty()) {
			program.defaultRunlist();
			plist = program.getRunList();
		}
		// The copy is padded with NOTHING or truncated to the device size. With rlistSize 7 and 3
		// stored actions, columns 0 to 2 are copied and columns 3 to 6 become NOTHING.
		for (int i=0; i<rlistSize; ++i)
			actions.add(i>=plist.size() ? ScheduleAction.NOTHING : plist.get(i));
		styles = Context.getBean(CellStyles.class);
	}

	@Override
	public int getColumnCount() {
		return actions.size();
	}

	@Override
	public String getColumnName(int col) {
		// Headers are 1-based day numbers: column 0 is shown as "1".
		return "" + (col+1);
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		ScheduleAction action = actions.get(col);
		if (action == null)
			return "";
		
		switch(action) {
		case IRRIGATION:
			return "W";
		case FERTIGATION:
			return "F";
		case SINGLE_ACTIVATION:
			return "S";
		case NOTHING:
			return "-";
		default:
			return "";
		}
	}
	
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		ScheduleAction action = actions.get(col);
		// currentDay is 1-based, so a currentDay of 3 highlights column index 2.
		return styles.getStyle(action, currentDay == col+1);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	/**
	 * Shrinking keeps the first size actions. Growing appends NOTHING; for example, going from 5
	 * to 7 runs i = 6 and 7 and adds two entries. The structure event is needed because the column
	 * count changes. The program is not updated here.
	 */
	public void setRunlistSize(int size) {
		if (actions.size() == size)
			return;
		
		if (size < actions.size()) {
			List<ScheduleAction> copy = Lists.newArrayList();
			for (int i=0; i<size; ++i)
				copy.add(actions.get(i));
			actions.clear();
			actions.addAll(copy);
		} else {
			for (int i=actions.size()+1; i<=size; ++i)
				actions.add(ScheduleAction.NOTHING);
		}
		
		fireTableStructureChanged();
	}

	public void setAction(int[] cols, ScheduleAction action) {
		for (int col : cols)
			actions.set(col, action);
		// The program receives the full action list after every change, not only the edited
		// columns.
		program.setRunList(actions);
		fireTableDataChanged();
	}

}
