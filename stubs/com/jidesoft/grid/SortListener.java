// Stand-in for com.jidesoft.grid.SortListener (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.EventListener;

/** Listens to the sorting of a {@link SortableTableModel}. */
public interface SortListener extends EventListener {
	void sortChanging(SortEvent event);

	void sortChanged(SortEvent event);
}
