// Stand-in for com.jidesoft.combobox.DateModelListener (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.EventListener;

/** Listens to changes of a {@link DateModel}. */
public interface DateModelListener extends EventListener {
	void dateModelChanged(DateModelEvent e);
}
