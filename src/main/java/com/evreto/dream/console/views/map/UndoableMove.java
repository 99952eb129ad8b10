/*
 * Undoes and redoes moving nodes by one offset given in global coordinates; undo applies the
 * negated offset. Each node is first replaced by its grid child node for the camera, and nodes
 * with none, or with no parent, are skipped.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PDimension;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableMove extends AbstractUndoableEdit {
    private List<PNode> nodes;
    private PDimension delta;
	private PCamera camera;

    public UndoableMove(List<PNode> nodes, PDimension delta, PCamera camera) {
        this.nodes = nodes;
        this.delta = delta;
		this.camera = camera;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // One dimension is reused for all nodes and reset on each pass, because the conversion
        // below rewrites it in place.
        PDimension gDist = new PDimension();
        for (PNode node : nodes) {
			node = MapUtils.getGridChildNode(node, camera);
			if (node != null && node.getParent() != null) {
				// Change the delta according to camera and nodes' parents
				gDist.setSize(-delta.getWidth(), -delta.getHeight());
				// For example, under a parent scaled by 2, a global offset of 10 becomes a local
				// offset of 5.
				node.getParent().globalToLocal(gDist);
				node.offset(gDist.getWidth(), gDist.getHeight());
			}
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        PDimension gDist = new PDimension();
        for (PNode node : nodes) {
			node = MapUtils.getGridChildNode(node, camera);
			if (node != null && node.getParent() != null) {
				// Change the delta according to camera and nodes' parents
				gDist.setSize(delta.getWidth(), delta.getHeight());
				node.getParent().globalToLocal(gDist);
				node.offset(gDist.getWidth(), gDist.getHeight());
			}
        }
    }
}
