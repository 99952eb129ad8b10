// Stand-in for DefaultGanttEntry of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.range.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A gantt entry with a name, a range, how much of it is done (0..1) and sub entries; as a table
 * row its columns are the name, the start, the end and the completion.
 */
public class DefaultGanttEntry<T> extends DefaultExpandableRow implements GanttEntry<T> {

	private final String name;
	private final Range<T> range;
	private final double completion;
	private List<GanttEntry<T>> subEntries = Collections.emptyList();

	/** @param type the class of the instants, e.g. Date */
	public DefaultGanttEntry(String name, Class<T> type, Range<T> range, double completion) {
		this.name = name;
		this.range = range;
		this.completion = completion;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Range<T> getRange() {
		return range;
	}

	public double getCompletion() {
		return completion;
	}

	public List<GanttEntry<T>> getSubEntries() {
		return subEntries;
	}

	public void setSubEntries(List<GanttEntry<T>> subEntries) {
		this.subEntries = new ArrayList<GanttEntry<T>>(subEntries);
	}

	/** Which of the columns (0 name, 1 start, 2 end, 3 completion) the table column shows. */
	protected int getActualColumnIndex(int column) {
		return column;
	}

	@Override
	public Object getValueAt(int column) {
		switch (getActualColumnIndex(column)) {
		case 0: return name;
		case 1: return range.lower();
		case 2: return range.upper();
		case 3: return completion;
		default: return null;
		}
	}
}
