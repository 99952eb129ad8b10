// Stand-in for com.jidesoft.combobox.DateSelectionListener (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.EventListener;

/** Listens to a {@link DateSelectionModel}. */
public interface DateSelectionListener extends EventListener {
	void valueChanged(DateSelectionEvent e);
}
