// Stand-in for com.jidesoft.grid.SortEvent (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.EventObject;

/** Tells that a {@link SortableTableModel} is changing or has changed its order. */
public class SortEvent extends EventObject {
	public SortEvent(Object source) {
		super(source);
	}
}
