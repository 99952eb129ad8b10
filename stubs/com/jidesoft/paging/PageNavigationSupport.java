// Stand-in for com.jidesoft.paging.PageNavigationSupport (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.paging;

/** Something shown one page at a time. */
public interface PageNavigationSupport {
	int getCurrentPage();

	void setCurrentPage(int page);

	int getPageSize();

	void setPageSize(int size);

	int getPageCount();
}
