/*
 * Represents one gantt row or bar for a program. The superclass holds the program's display string
 * as the name and a time range from start to end. The entry also keeps the program and an optional
 * runlist day action, which the renderer uses to choose its color.
 */
package com.evreto.dream.console.views.plan.program.gantt;

import com.jidesoft.gantt.DefaultGanttEntry;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ScheduleAction;

import java.util.Date;

public class ProgramGanttTask extends DefaultGanttEntry<Date> {

	ScheduleAction action;
	Program program;

	public ProgramGanttTask(Program program, Date startTime, Date endTime, ScheduleAction action) {
		super(program.getDisplayString(), Date.class, (Range<Date>) new TimeRange(startTime, endTime), 0d);
		this.action = action;
		this.program = program;
	}

	public ScheduleAction getAction() {
		return action;
	}

	public void setAction(ScheduleAction action) {
		this.action = action;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}
	
	@Override
	protected int getActualColumnIndex(int column) {
		// Column 0 is passed to the superclass as column 1; every other column keeps the
		// superclass mapping.
		switch (column) {
            case 0:
                return 1;
            default:
                return super.getActualColumnIndex(column);
		}
	}
	
	@Override
	public Object getValueAt(int columnIndex) {
		// Column 0 shows the index from the program's id, and any other column shows the program
		// name.
		switch (columnIndex) {
            case 0:
                return program.getId().getIddIndex();
                
            default:
            	return program.getName();
		}
	}
}
