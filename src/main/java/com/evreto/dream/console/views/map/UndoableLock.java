/*
 * Undoes and redoes a pickability change on one node. Redo sets pickable to the stored lock flag
 * and undo sets it to the opposite. So with lock false, redo makes the node unpickable and undo
 * makes it pickable again.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableLock extends AbstractUndoableEdit {
    private PNode node;
    private boolean lock;

    public UndoableLock(PNode node, boolean lock) {
        this.node = node;
        this.lock = lock;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        node.setPickable(!lock);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        node.setPickable(lock);
    }
}
