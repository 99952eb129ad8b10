// Stand-in for com.jidesoft.grid.AbstractTableFilter (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** A filter on the values of one column of a {@link FilterableTableModel}. */
public abstract class AbstractTableFilter<T> {
	/** True hides the row holding the value. */
	public abstract boolean isValueFiltered(T value);
}
