/*
 * Reverses and reapplies a resize on a list of Piccolo nodes by shifting each node's current
 * bounds by one shared delta. Undo adds the delta to x, y, width and height, and redo subtracts
 * it. Since both start from the node's present bounds, the results are only right when undo and
 * redo alternate, which super.undo() and super.redo() enforce.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit representing resizing of nodes.
 *
 */
public class UndoableResize extends AbstractUndoableEdit {
	
	private List<PNode> nodes;
	/**
	 * The delta is old bounds minus new bounds, so that adding it restores the old size. For
	 * example, width 100 resized to 150 gives width delta -50, and undo turns 150 into 100.
	 */
	private PBounds delta;

	public UndoableResize(List<PNode> nodes, PBounds delta) {
		this.nodes = nodes;
		this.delta = delta;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		// Throws CannotUndoException when the edit cannot be undone, before any node is touched.
		super.undo();
		PBounds bounds, newBounds;
		for (PNode node : nodes) {
			bounds = node.getBounds();
			// add the delta instead of subtract
			newBounds = new PBounds(bounds.getX()+delta.getX(), bounds.getY()+delta.getY(),
					bounds.getWidth()+delta.getWidth(), bounds.getHeight()+delta.getHeight());
			// Each node gets a new PBounds object rather than a mutated copy of its current
			// bounds.
			node.setBounds(newBounds);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		PBounds bounds, newBounds;
		for (PNode node : nodes) {
			bounds = node.getBounds();
			// subtract the delta instead of add
			newBounds = new PBounds(bounds.getX()-delta.getX(), bounds.getY()-delta.getY(),
					bounds.getWidth()-delta.getWidth(), bounds.getHeight()-delta.getHeight());
			node.setBounds(newBounds);
		}
	}
	
}
