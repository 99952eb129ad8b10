// Stand-in for GanttEntry of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import com.jidesoft.grid.Row;
import com.jidesoft.range.Range;

/**
 * A task of a gantt chart: a named range of instants, and a row of its tree table.
 */
public interface GanttEntry<T> extends Row {

	String getName();

	Range<T> getRange();
}
