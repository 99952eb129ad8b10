package com.evreto.dream.console.views.plan.program.gantt;

import com.jidesoft.gantt.DefaultGanttEntry;
import com.jidesoft.grid.TreeTableModel;
import com.evreto.dream.console.context.Context;

import java.util.Date;

/**
 * The table beside the gantt chart: one row per program task, showing its number and its name.
 */
public class TaskTreeTableModel extends TreeTableModel<DefaultGanttEntry<Date>> {

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "#" : Context.getLocalizer().getString("common.NAME");
	}
}
