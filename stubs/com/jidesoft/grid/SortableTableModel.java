// Stand-in for com.jidesoft.grid.SortableTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableModel;

import com.jidesoft.comparator.ObjectComparatorManager;

/** Shows the rows of another model sorted by one or more columns. */
public class SortableTableModel extends DefaultTableModelWrapper {
	/** Sort keys: actual column, in priority order, with their direction. */
	private final List<Integer> sortColumns = new ArrayList<Integer>();
	private final List<Boolean> ascending = new ArrayList<Boolean>();
	private final Set<Integer> unsortable = new HashSet<Integer>();
	private final List<SortListener> listeners = new ArrayList<SortListener>();
	private SortableTableModel leader;

	public SortableTableModel(TableModel model) {
		super(model);
	}

	public boolean isColumnSortable(int column) {
		return !unsortable.contains(column);
	}

	public void setColumnSortable(int column, boolean sortable) {
		if (sortable)
			unsortable.remove(column);
		else
			unsortable.add(column);
	}

	/** The columns sorted on, most significant first. */
	public List<Integer> getSortingColumns() {
		return new ArrayList<Integer>(sortColumns);
	}

	public boolean isColumnAscending(int column) {
		int i = sortColumns.indexOf(column);
		return i < 0 || ascending.get(i);
	}

	public void sortColumn(int column, boolean reset, boolean asc) {
		if (reset) {
			sortColumns.clear();
			ascending.clear();
		}
		int i = sortColumns.indexOf(column);
		if (i >= 0)
			ascending.set(i, asc);
		else {
			sortColumns.add(column);
			ascending.add(asc);
		}
		resort();
	}

	public void sortColumn(int column) {
		sortColumn(column, true, true);
	}

	public void unsortColumn(int column) {
		int i = sortColumns.indexOf(column);
		if (i >= 0) {
			sortColumns.remove(i);
			ascending.remove(i);
			resort();
		}
	}

	public void unsort() {
		sortColumns.clear();
		ascending.clear();
		resort();
	}

	/** Header click: unsorted, then ascending, then descending, then unsorted again. */
	void toggleSortOrder(int column, boolean reset) {
		if (leader != null || !isColumnSortable(column))
			return;
		int i = sortColumns.indexOf(column);
		if (i < 0)
			sortColumn(column, reset, true);
		else if (ascending.get(i))
			sortColumn(column, reset, false);
		else if (reset && sortColumns.size() > 1)
			sortColumn(column, true, true);
		else
			unsortColumn(column);
	}

	public void addSortListener(SortListener l) {
		listeners.add(l);
	}

	public void removeSortListener(SortListener l) {
		listeners.remove(l);
	}

	private void resort() {
		SortEvent event = new SortEvent(this);
		for (SortListener l : new ArrayList<SortListener>(listeners))
			l.sortChanging(event);
		reindex();
		fireTableDataChanged();
		for (SortListener l : new ArrayList<SortListener>(listeners))
			l.sortChanged(event);
	}

	/** Shows rows in the order of another model over the same rows (a table beside it). */
	void followOrderOf(SortableTableModel other) {
		leader = other;
		other.addSortListener(new SortListener() {
			public void sortChanging(SortEvent event) {
			}

			public void sortChanged(SortEvent event) {
				reindex();
				fireTableDataChanged();
			}
		});
		reindex();
	}

	@Override
	protected void reindex() {
		if (leader != null) {
			leader.reindex();
			_indexes = leader._indexes == null ? null : leader._indexes.clone();
			return;
		}
		if (sortColumns.isEmpty()) {
			_indexes = null;
			return;
		}
		Integer[] rows = new Integer[_model.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
		Arrays.sort(rows, rowComparator());
		_indexes = new int[rows.length];
		for (int i = 0; i < rows.length; i++)
			_indexes[i] = rows[i];
	}

	/** Compares two actual rows by the sort keys. */
	Comparator<Integer> rowComparator() {
		return new Comparator<Integer>() {
			public int compare(Integer r1, Integer r2) {
				for (int k = 0; k < sortColumns.size(); k++) {
					int col = getActualColumnAt(sortColumns.get(k));
					int c = compareValues(_model.getValueAt(r1, col), _model.getValueAt(r2, col));
					if (c != 0)
						return ascending.get(k) ? c : -c;
				}
				return r1 - r2;
			}
		};
	}

	private static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a.getClass() != b.getClass())
			return a.toString().compareTo(b.toString());
		return ObjectComparatorManager.compare(a, b);
	}
}
