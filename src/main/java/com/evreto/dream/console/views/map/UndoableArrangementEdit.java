/*
 * Undoes and redoes a reordering of a layer's child nodes by swapping its whole child list between
 * two snapshots. The first snapshot is the list from before the change, which is passed in. The
 * second is read from the layer when the edit is built, so construction must follow the
 * reordering.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;

import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableArrangementEdit extends AbstractUndoableEdit {
    private List<PNode> original;
    private List<PNode> current;

    private PLayer nodesLayer;

    public UndoableArrangementEdit(PLayer nodesLayer, List<PNode> original) {
        this.nodesLayer = nodesLayer;
        this.original = Lists.newArrayList(original);
        current = Lists.newArrayList(nodesLayer.getChildrenReference());
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        replaceNodes(original);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        replaceNodes(current);
    }

    private void replaceNodes(List<PNode> nodes) {
        replaceNodesFast(nodes);
    }

    private void replaceNodesFast(List<PNode> nodes) {
        // The live child list is emptied and refilled in place, then the layer is repainted so the
        // restored order is drawn.
        nodesLayer.getChildrenReference().clear();
        nodesLayer.getChildrenReference().addAll(nodes);
        nodesLayer.repaint();
    }
}
