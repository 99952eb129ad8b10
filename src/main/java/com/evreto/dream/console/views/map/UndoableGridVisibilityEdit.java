/*
 * Undoes and redoes a grid visibility switch by toggling the grid on the workspace again. Both
 * directions toggle, so the edit holds no state and relies on the grid being as the original
 * switch left it.
 */
package com.evreto.dream.console.views.map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableGridVisibilityEdit extends AbstractUndoableEdit {
    private WorkspaceUnit map;

    public UndoableGridVisibilityEdit(WorkspaceUnit map) {
        this.map = map;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        map.toggleGrid();
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        map.toggleGrid();
    }
}
