// Stand-in for com.jidesoft.grid.EditorContext (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

/** Names which registered cell editor (see {@link CellEditorManager}) edits a value. */
public class EditorContext extends AbstractContext {
	public static final EditorContext DEFAULT_CONTEXT = new EditorContext("");

	public EditorContext(String name) {
		super(name);
	}

	public EditorContext(String name, Object userObject) {
		super(name, userObject);
	}
}
