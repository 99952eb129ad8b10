package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.Pair;

import edu.umd.cs.piccolo.PNode;

import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit representing editing the transparency levels of nodes.
 *
 */
public class UndoableTransparency extends AbstractUndoableEdit {
	
	/**
	 * For each node, the first value of the pair is the transparency before the edit and the
	 * second is the transparency after it.
	 */
	private Map<PNode, Pair<Float, Float>> nodesTansparencyMap;
	
	/**
	 * Constructs an undoable edit of transparency level on the given nodes.
	 * @param nodesOpacityMap map from nodes to pairs of before-edit transparency level and after-edit transparency level.
	 */
	public UndoableTransparency(Map<PNode, Pair<Float, Float>> nodesOpacityMap) {
		this.nodesTansparencyMap = nodesOpacityMap;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		for (Map.Entry<PNode, Pair<Float, Float>> entry : nodesTansparencyMap.entrySet()) {
			PNode node = entry.getKey();
			// Stored values are passed straight to the node with no range check. An empty map
			// changes nothing.
			node.setTransparency(entry.getValue().getFirst());
		}
	}
	
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		for (Map.Entry<PNode, Pair<Float, Float>> entry : nodesTansparencyMap.entrySet()) {
			PNode node = entry.getKey();
			node.setTransparency(entry.getValue().getSecond());
		}
	}
}
