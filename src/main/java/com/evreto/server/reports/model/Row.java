package com.evreto.server.reports.model;

import java.io.Serializable;

/**
 * A row of a report table, identified by its position; rows sort by position.
 */
public class Row implements Serializable, Comparable<Row> {

	private int index;
	private RowType type;

	public Row(int index, RowType type) {
		this.index = index;
		this.type = type;
	}

	public RowType getType() { return type; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Row && ((Row) o).index == index;
	}

	@Override
	public int hashCode() {
		return index;
	}

	@Override
	public int compareTo(Row o) {
		return Integer.compare(index, o.index);
	}
}
