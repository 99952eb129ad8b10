// Stand-in for com.jidesoft.grid.TreeTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** A table of tree rows: the top rows, and under each expanded row its children. */
public abstract class TreeTableModel<T extends Row> extends AbstractTableModel {
	private List<T> originalRows = new ArrayList<T>();
	private final List<T> rows = new ArrayList<T>();

	public TreeTableModel() {
	}

	public TreeTableModel(List<T> rows) {
		setOriginalRows(rows);
	}

	public void setOriginalRows(List<T> rows) {
		originalRows = rows == null ? new ArrayList<T>() : new ArrayList<T>(rows);
		rebuild();
	}

	public List<T> getOriginalRows() {
		return Collections.unmodifiableList(originalRows);
	}

	/** The shown rows. */
	public List<T> getRows() {
		return Collections.unmodifiableList(rows);
	}

	/** With all, every row of the tree, collapsed branches included; else the shown rows. */
	public List<T> getRows(boolean all) {
		if (!all)
			return getRows();
		List<T> out = new ArrayList<T>();
		for (T row : originalRows)
			collect(row, out, true);
		return out;
	}

	public T getRowAt(int index) {
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	public int getRowIndex(T row) {
		return rows.indexOf(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		T row = getRowAt(rowIndex);
		return row == null ? null : row.getValueAt(columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		T row = getRowAt(rowIndex);
		if (row != null) {
			row.setValueAt(value, columnIndex);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		T row = getRowAt(rowIndex);
		return row != null && row.isCellEditable(columnIndex);
	}

	public void expandRow(ExpandableRow row, boolean expanded) {
		row.setExpanded(expanded);
		rebuild();
	}

	public void expandAll() {
		setAllExpanded(true);
	}

	public void collapseAll() {
		setAllExpanded(false);
	}

	private void setAllExpanded(boolean expanded) {
		for (T row : getRows(true))
			if (row instanceof Expandable)
				((Expandable) row).setExpanded(expanded);
		rebuild();
	}

	private void rebuild() {
		rows.clear();
		for (T row : originalRows)
			collect(row, rows, false);
		fireTableDataChanged();
	}

	@SuppressWarnings("unchecked")
	private void collect(T row, List<T> out, boolean all) {
		out.add(row);
		if (row instanceof Expandable && (all || ((Expandable) row).isExpanded()))
			for (Object child : ((Expandable) row).getChildren())
				collect((T) child, out, all);
	}
}
