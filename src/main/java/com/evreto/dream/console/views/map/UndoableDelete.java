/*
 * Undoes and redoes the deletion of nodes, each stored with the parent it was removed from,
 * optionally together with a grid state from before and after the delete. Undo reattaches each
 * node to its parent and restores the grid's earlier state. Redo detaches the nodes again and
 * applies the later state.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;

import java.util.Map;
import java.util.Map.Entry;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableDelete extends AbstractUndoableEdit {
    /**
     * Key is the deleted node; value is the parent it is reattached to on undo and removed from on
     * redo.
     */
    private Map<PNode, PNode> nodes;

    private IrrigationGridNode grid;
    private IrrigationGridMemento before;
    private IrrigationGridMemento after;

    public UndoableDelete(Map<PNode, PNode> nodes) {
        this.nodes = nodes;
    }

    public UndoableDelete(Map<PNode, PNode> nodes,
                          IrrigationGridNode grid,
                          IrrigationGridMemento before,
                          IrrigationGridMemento after) {
        this(nodes);
        // The grid form needs all three values, since undo and redo treat a non-null grid as
        // having both states.
        if (grid == null || before == null || after == null) {
            throw new IllegalArgumentException("grid and states cannot be null");
        }
        this.grid = grid;
        this.before = before;
        this.after = after;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        for (Entry<PNode, PNode> entry : nodes.entrySet()) {
            entry.getValue().addChild(entry.getKey());
        }
        if (grid != null) {
            grid.setMemento(before);
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        for (Entry<PNode, PNode> entry : nodes.entrySet()) {
            entry.getValue().removeChild(entry.getKey());
        }
        if (grid != null) {
            grid.setMemento(after);
        }
    }
}
