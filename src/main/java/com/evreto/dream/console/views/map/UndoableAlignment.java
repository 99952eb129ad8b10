/*
 * Records how far each node was moved by an alignment; undo and redo replay the moves in opposite
 * directions as 750-millisecond animations from each node's current transform.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PAffineTransform;

import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable alignment operation
 * 
 */
public class UndoableAlignment extends AbstractUndoableEdit {

	private Map<PNode, Point2D> nodes; 

	/**
	 * C'tor
	 * @param nodes The map of nodes to their movement
	 */
	public UndoableAlignment(Map<PNode, Point2D> nodes) {
		this.nodes = nodes;
	}

	public void undo() throws CannotUndoException {
		super.undo();
		for (Map.Entry<PNode, Point2D> entry : nodes.entrySet()) {
			PNode node = entry.getKey();
			Point2D offset = entry.getValue();
			// A copy of the current transform is shifted, so an offset of (20, -5) is undone by
			// translating (-20, 5), and the node animates there instead of jumping.
			PAffineTransform at = new PAffineTransform(node.getTransformReference(true)); 
			at.translate(-offset.getX(), -offset.getY());
			node.animateToTransform(at, 750L); 
		}

	}

	public void redo() throws CannotRedoException {
		super.redo();
		for (Map.Entry<PNode, Point2D> entry : nodes.entrySet()) {
			PNode node = entry.getKey();
			Point2D offset = entry.getValue();
			PAffineTransform at = new PAffineTransform(node.getTransformReference(true));
			at.translate(offset.getX(), offset.getY());
			node.animateToTransform(at, 750L);
		}
	}
}
