// Stand-in for com.jidesoft.grid.FilterableTreeTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/** Filters the shown rows of a tree table model. */
public class FilterableTreeTableModel<T extends Row> extends FilterableTableModel {
	public FilterableTreeTableModel(TableModel model) {
		super(model);
	}
}
