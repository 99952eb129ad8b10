package com.evreto.commons.utils;

/**
 * A table of values addressed by row and column number, such as the cell styles of a table
 * model.
 */
public class Table<V> extends GenericTable<Integer, Integer, V> {

	/**
	 * A new table holding the same values; the values themselves are shared.
	 */
	@Override
	public Table<V> clone() {
		Table<V> copy = new Table<V>();
		for (Integer row : getRows()) {
			for (Integer column : getColumns(row)) {
				copy.put(row, column, get(row, column));
			}
		}
		return copy;
	}
}
