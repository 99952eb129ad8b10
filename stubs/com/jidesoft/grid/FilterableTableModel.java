// Stand-in for com.jidesoft.grid.FilterableTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Shows only the rows of another model that its filters keep. A filter on column -1 (or any
 * negative column) hides a row only when it filters the value of every column.
 */
public class FilterableTableModel extends DefaultTableModelWrapper {
	private final Map<Integer, List<AbstractTableFilter>> filters = new LinkedHashMap<Integer, List<AbstractTableFilter>>();
	private boolean filtersApplied;

	public FilterableTableModel(TableModel model) {
		super(model);
	}

	public void addFilter(int column, AbstractTableFilter filter) {
		List<AbstractTableFilter> list = filters.get(column);
		if (list == null)
			filters.put(column, list = new ArrayList<AbstractTableFilter>());
		list.add(filter);
	}

	public void removeFilter(int column, AbstractTableFilter filter) {
		List<AbstractTableFilter> list = filters.get(column);
		if (list != null)
			list.remove(filter);
	}

	public List<AbstractTableFilter> getFilters(int column) {
		List<AbstractTableFilter> list = filters.get(column);
		return list == null ? new ArrayList<AbstractTableFilter>() : new ArrayList<AbstractTableFilter>(list);
	}

	public void removeAllFilters(int column) {
		filters.remove(column);
	}

	public void clearFilters() {
		filters.clear();
	}

	public boolean isFiltersApplied() {
		return filtersApplied;
	}

	public void setFiltersApplied(boolean applied) {
		filtersApplied = applied;
		refresh();
	}

	/** Filters the rows again and tells the listeners. */
	public void refresh() {
		reindex();
		fireTableDataChanged();
	}

	public boolean isColumnAutoFilterable(int column) {
		return true;
	}

	/** Whether a value is offered among a column's possible values. */
	protected boolean shouldPossibleValueBeIncluded(Object value, int columnIndex) {
		return true;
	}

	/** The distinct values of an actual column, sorted by the comparator when one is given. */
	@SuppressWarnings("unchecked")
	public Object[] getPossibleValues(int columnIndex, Comparator comparator) {
		Set<Object> values = new LinkedHashSet<Object>();
		int col = getActualColumnAt(columnIndex);
		for (int r = 0; r < _model.getRowCount(); r++) {
			Object value = _model.getValueAt(r, col);
			if (shouldPossibleValueBeIncluded(value, columnIndex))
				values.add(value);
		}
		Object[] result = values.toArray();
		if (comparator != null)
			Arrays.sort(result, comparator);
		return result;
	}

	@Override
	protected void reindex() {
		if (!filtersApplied || filters.isEmpty()) {
			_indexes = null;
			return;
		}
		List<Integer> kept = new ArrayList<Integer>();
		for (int r = 0; r < _model.getRowCount(); r++)
			if (!isRowFiltered(r))
				kept.add(r);
		_indexes = new int[kept.size()];
		for (int i = 0; i < _indexes.length; i++)
			_indexes[i] = kept.get(i);
	}

	@SuppressWarnings("unchecked")
	private boolean isRowFiltered(int row) {
		for (Map.Entry<Integer, List<AbstractTableFilter>> e : filters.entrySet()) {
			for (AbstractTableFilter f : e.getValue()) {
				if (e.getKey() >= 0) {
					if (filtered(f, _model.getValueAt(row, getActualColumnAt(e.getKey()))))
						return true;
					continue;
				}
				boolean all = true;
				for (int c = 0; c < getColumnCount() && all; c++)
					all = filtered(f, _model.getValueAt(row, getActualColumnAt(c)));
				if (all)
					return true;
			}
		}
		return false;
	}

	/** A filter typed for text is given the value's text when the value is of another type. */
	@SuppressWarnings("unchecked")
	private static boolean filtered(AbstractTableFilter f, Object value) {
		try {
			return f.isValueFiltered(value);
		} catch (ClassCastException e) {
			return f.isValueFiltered(String.valueOf(value));
		}
	}
}
