// Stand-in for com.jidesoft.combobox.DateSelectionEvent (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.EventObject;

/** Tells that the dates selected in a {@link DateSelectionModel} changed. */
public class DateSelectionEvent extends EventObject {
	public DateSelectionEvent(Object source) {
		super(source);
	}
}
