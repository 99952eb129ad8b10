// Stand-in for GanttModel of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.range.Range;
import com.jidesoft.scale.ScaleModel;

/**
 * The entries of a gantt chart (the rows of a tree table model), their range and their scale.
 */
public interface GanttModel<T, E extends GanttEntry<T>> {

	Range<T> getRange();

	ScaleModel<T> getScaleModel();

	TreeTableModel<E> getTreeTableModel();
}
