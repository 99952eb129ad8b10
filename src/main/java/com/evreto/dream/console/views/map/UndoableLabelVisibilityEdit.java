/*
 * Undoes and redoes hiding or showing the label of the node's dream node, which is found through
 * the node helper. shouldHide is the state the edit applied: redo applies it and undo applies the
 * opposite. So with shouldHide true, undo passes false and shows the label again.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableLabelVisibilityEdit extends AbstractUndoableEdit {
    private PNode node;

    private boolean shouldHide;

    public UndoableLabelVisibilityEdit(PNode node, boolean shouldHide) {
        this.node = node;
        this.shouldHide = shouldHide;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        NodeHelper.hideNodeLabel(NodeHelper.getDreamNode(node), !shouldHide);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        NodeHelper.hideNodeLabel(NodeHelper.getDreamNode(node), shouldHide);
    }
}
