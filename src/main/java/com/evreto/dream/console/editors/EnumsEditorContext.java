package com.evreto.dream.console.editors;

import com.jidesoft.grid.EditorContext;

/**
 * A context for each Enum values
 * 
 */
public class EnumsEditorContext extends EditorContext {

    public EnumsEditorContext() {
	super("Enums");
    }

    /**
     * Shared context with the same name as instances of this class.
     */
    public static final EditorContext CONTEXT = new EditorContext("Enums");
}
