package com.evreto.server.reports.model;

import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.Objects;

/**
 * A column of a report table: its type, with an index (an injector number, for example) and
 * the object it is about when the type repeats per index or object. Columns sort by type, then
 * index, then object.
 */
public class Column implements Serializable, Comparable<Column> {

	private ReportColumnType type;
	private int index;
	private ID id;

	public Column(ReportColumnType type) {
		this(type, 0, null);
	}

	public Column(ReportColumnType type, int index, ID id) {
		this.type = type;
		this.index = index;
		this.id = id;
	}

	public ReportColumnType getType() { return type; }

	public int getIndex() { return index; }

	public ID getId() { return id; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Column))
			return false;
		Column c = (Column) o;
		return type == c.type && index == c.index && Objects.equals(id, c.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, index, id);
	}

	/**
	 * A column without an object sorts before those with one.
	 */
	@Override
	public int compareTo(Column o) {
		int c = type.compareTo(o.type);
		if (c == 0)
			c = Integer.compare(index, o.index);
		if (c == 0 && !Objects.equals(id, o.id))
			c = id == null ? -1 : o.id == null ? 1 : id.compareTo(o.id);
		return c;
	}
}
