// Stand-in for com.jidesoft.grid.DefaultPageTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.table.TableModel;

import com.jidesoft.paging.PageNavigationSupport;

/** Shows the rows of another model one page at a time (pages counted from 0). */
public class DefaultPageTableModel extends DefaultTableModelWrapper implements PageNavigationSupport {
	private int pageSize = 50;
	private int currentPage;

	public DefaultPageTableModel(TableModel model) {
		super(model);
		reindex();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
		reindex();
		fireTableDataChanged();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int size) {
		pageSize = Math.max(1, size);
		setCurrentPage(currentPage);
	}

	public int getPageCount() {
		return Math.max(1, (_model.getRowCount() + pageSize - 1) / pageSize);
	}

	@Override
	protected void reindex() {
		if (currentPage >= getPageCount())
			currentPage = getPageCount() - 1;
		int from = currentPage * pageSize, to = Math.min(_model.getRowCount(), from + pageSize);
		_indexes = new int[Math.max(0, to - from)];
		for (int i = 0; i < _indexes.length; i++)
			_indexes[i] = from + i;
	}
}
