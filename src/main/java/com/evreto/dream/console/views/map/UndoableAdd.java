/*
 * Records nodes added under one parent so that undo detaches them and redo attaches them again.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable add operation
 * 
 */
public class UndoableAdd extends AbstractUndoableEdit {

	private List<PNode> nodes;
	private PNode parent;

	/**
	 * C'tor
	 * @param nodes The added nodes
	 * @param parent The parent node
	 */
	public UndoableAdd(List<PNode> nodes, PNode parent) {
		this.nodes = nodes;
		this.parent = parent;
	}

	public void undo() throws CannotUndoException {
		// super.undo checks that the edit may be undone, and throws CannotUndoException otherwise,
		// before any node is touched; redo does the same.
		super.undo();
		for (PNode node : nodes) {
			parent.removeChild(node);
		}
	}

	public void redo() throws CannotRedoException {
		super.redo();
		for (PNode node : nodes) {
			parent.addChild(node);
		}
	}
}
