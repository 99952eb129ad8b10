// Stand-in for DefaultGanttModel of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.range.Range;
import com.jidesoft.scale.ScaleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A gantt model over a tree table model whose rows are the entries.
 */
public class DefaultGanttModel<T, E extends GanttEntry<T>> implements GanttModel<T, E> {

	private final TreeTableModel<E> treeTableModel;
	private Range<T> range;
	private ScaleModel<T> scaleModel;

	public DefaultGanttModel(TreeTableModel<E> treeTableModel) {
		this.treeTableModel = treeTableModel;
	}

	@Override
	public TreeTableModel<E> getTreeTableModel() {
		return treeTableModel;
	}

	public void addGanttEntry(E entry) {
		List<E> rows = new ArrayList<E>(treeTableModel.getRows());
		rows.add(entry);
		treeTableModel.setOriginalRows(rows);
	}

	@Override
	public Range<T> getRange() {
		return range;
	}

	public void setRange(Range<T> range) {
		this.range = range;
	}

	@Override
	public ScaleModel<T> getScaleModel() {
		return scaleModel;
	}

	public void setScaleModel(ScaleModel<T> scaleModel) {
		this.scaleModel = scaleModel;
	}
}
