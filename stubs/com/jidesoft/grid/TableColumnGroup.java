// Stand-in for com.jidesoft.grid.TableColumnGroup (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/** A titled group of header columns (or of further groups) in a {@link NestedTableHeader}. */
public class TableColumnGroup {
	private final Object headerValue;
	final List<Object> children = new ArrayList<Object>();

	public TableColumnGroup(Object headerValue) {
		this.headerValue = headerValue;
	}

	public Object getHeaderValue() {
		return headerValue;
	}

	public void add(TableColumn column) {
		children.add(column);
	}

	public void add(TableColumnGroup group) {
		children.add(group);
	}

	public int getChildCount() {
		return children.size();
	}

	/** Levels of groups from this one down to its columns. */
	int depth() {
		int d = 1;
		for (Object o : children)
			if (o instanceof TableColumnGroup)
				d = Math.max(d, 1 + ((TableColumnGroup) o).depth());
		return d;
	}

	/** Number of groups, this one included, that hold the column; 0 when none. */
	int levelsAbove(TableColumn column) {
		for (Object o : children) {
			if (o == column)
				return 1;
			if (o instanceof TableColumnGroup) {
				int l = ((TableColumnGroup) o).levelsAbove(column);
				if (l > 0)
					return 1 + l;
			}
		}
		return 0;
	}

	void collectColumns(List<TableColumn> out) {
		for (Object o : children)
			if (o instanceof TableColumn)
				out.add((TableColumn) o);
			else
				((TableColumnGroup) o).collectColumns(out);
	}
}
