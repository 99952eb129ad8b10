/*
 * Records one projection change on a map configuration so Swing undo support can restore the
 * earlier or later projection.
 */
package com.evreto.dream.console.views.map;

import com.evreto.dream.console.models.PolygonStates;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableProjectionEdit extends AbstractUndoableEdit {
    private MapConfig config;
    private PolygonStates.Projection before, after;

    public UndoableProjectionEdit(MapConfig config, PolygonStates.Projection before, PolygonStates.Projection after) {
        this.config = config;
        this.before = before;
        this.after = after;
    }

    @Override
    public void undo() throws CannotUndoException {
        // Runs first so an edit not currently done throws CannotUndoException before the
        // projection changes.
        super.undo();
        config.setProjection(before);
    }

    @Override
    public void redo() throws CannotRedoException {
        // Likewise refuses a redo unless the edit was undone.
        super.redo();
        config.setProjection(after);
    }
}
