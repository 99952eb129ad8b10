// Stand-in for com.jidesoft.grid.SortableTreeTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;

/** Sorts the rows of a tree table among their siblings, keeping each child under its parent. */
public class SortableTreeTableModel<T extends Row> extends SortableTableModel {
	public SortableTreeTableModel(TableModel model) {
		super(model);
	}

	@Override
	protected void reindex() {
		super.reindex();
		if (_indexes == null || !(_model instanceof TreeTableModel))
			return;
		TreeTableModel<?> m = (TreeTableModel<?>) _model;
		List<Integer> top = new ArrayList<Integer>();
		for (int r = 0; r < m.getRowCount(); r++)
			if (!(m.getRowAt(r) instanceof Expandable) || ((Expandable) m.getRowAt(r)).getParent() == null)
				top.add(r);
		List<Integer> out = new ArrayList<Integer>();
		addSorted(m, top, out);
		for (int i = 0; i < _indexes.length; i++)
			_indexes[i] = out.get(i);
	}

	/** Adds the rows in sorted order, each followed by its shown children. */
	private void addSorted(TreeTableModel<?> m, List<Integer> rows, List<Integer> out) {
		Collections.sort(rows, rowComparator());
		for (int r : rows) {
			out.add(r);
			Object row = m.getRowAt(r);
			if (row instanceof Expandable && ((Expandable) row).isExpanded()) {
				List<Integer> children = new ArrayList<Integer>();
				for (Object child : ((Expandable) row).getChildren()) {
					int i = m.getRows().indexOf(child);
					if (i >= 0)
						children.add(i);
				}
				addSorted(m, children, out);
			}
		}
	}
}
