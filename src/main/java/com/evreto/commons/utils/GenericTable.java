package com.evreto.commons.utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values addressed by a row and a column key. Rows and columns keep their insertion order.
 */
public class GenericTable<R, C, V> implements Serializable {
	private Map<R, Map<C, V>> rows = new LinkedHashMap<R, Map<C, V>>();

	public void put(R row, C column, V value) {
		Map<C, V> cells = rows.get(row);
		if (cells == null) {
			cells = new LinkedHashMap<C, V>();
			rows.put(row, cells);
		}
		cells.put(column, value);
	}

	/**
	 * Null when the cell was never set.
	 */
	public V get(R row, C column) {
		Map<C, V> cells = rows.get(row);
		return cells != null ? cells.get(column) : null;
	}

	public boolean hasValue(R row, C column) {
		Map<C, V> cells = rows.get(row);
		return cells != null && cells.containsKey(column);
	}

	public Set<R> getRows() {
		return rows.keySet();
	}

	/**
	 * The columns set in the given row; empty for an unknown row.
	 */
	public Set<C> getColumns(R row) {
		Map<C, V> cells = rows.get(row);
		return cells != null ? cells.keySet() : Collections.<C>emptySet();
	}

	public void clear() {
		rows.clear();
	}
}
