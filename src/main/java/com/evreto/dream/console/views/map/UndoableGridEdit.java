/*
 * Undoes and redoes a change to an irrigation grid by restoring one of two saved grid states: the
 * earlier state on undo and the later one on redo. Both states are kept as given and applied whole
 * through the grid's memento setter.
 */
package com.evreto.dream.console.views.map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableGridEdit extends AbstractUndoableEdit {
    private IrrigationGridNode grid;

    private IrrigationGridMemento before;
    private IrrigationGridMemento after;

    public UndoableGridEdit(IrrigationGridNode grid, IrrigationGridMemento before, IrrigationGridMemento after) {
        this.grid = grid;
        this.before = before;
        this.after = after;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        grid.setMemento(before);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        grid.setMemento(after);
    }
}
