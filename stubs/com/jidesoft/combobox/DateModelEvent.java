// Stand-in for com.jidesoft.combobox.DateModelEvent (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.EventObject;

/** Tells that a {@link DateModel} changed (time zone or date range). */
public class DateModelEvent extends EventObject {
	public DateModelEvent(Object source) {
		super(source);
	}
}
