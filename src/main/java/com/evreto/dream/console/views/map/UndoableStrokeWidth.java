package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.Pair;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PPath;

import java.awt.BasicStroke;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable edit representing editing the stroke width of nodes.
 *
 */
public class UndoableStrokeWidth extends AbstractUndoableEdit {
	
	/**
	 * For each node, the first value of the pair is the stroke width before the edit and the
	 * second is the width after it.
	 */
	private Map<PNode, Pair<Float, Float>> nodesMap;
	private IrrigationGridNode grid;
	private IrrigationGridMemento before;
	private IrrigationGridMemento after;
	
	/**
	 * Constructs an undoable edit of stroke width on the given nodes.
	 * @param nodesWidthMap map from nodes to pairs of before-edit size and after-edit size.
	 */
	public UndoableStrokeWidth(Map<PNode, Pair<Float, Float>> nodesWidthMap) {
		this.nodesMap = nodesWidthMap;
	}
	
	/**
	 * Constructs an undoable edit of stroke width on the given nodes.
	 * @param nodesWidthMap map from nodes to pairs of before-edit size and after-edit size.
	 */
	public UndoableStrokeWidth(Map<PNode, Pair<Float, Float>> nodesWidthMap, 
			IrrigationGridNode grid, IrrigationGridMemento before, IrrigationGridMemento after) {
		// The grid and both mementos must be given together. The one-argument constructor leaves
		// grid null, and undo and redo then skip the grid.
		this(nodesWidthMap);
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
		for (Map.Entry<PNode, Pair<Float, Float>> entry : nodesMap.entrySet()) {
			PNode node = entry.getKey();
			// ExtendedLine nodes get round caps and joins. Other PPath nodes get BasicStroke's
			// default caps and joins. Nodes of any other type are left untouched.
			if (node instanceof ExtendedLine) {
				ExtendedLine line = (ExtendedLine) node;
				line.setStroke(new BasicStroke(entry.getValue().getFirst(), 
						BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			} else if (node instanceof PPath) {
				PPath path = (PPath) node;
				path.setStroke(new BasicStroke(entry.getValue().getFirst()));
			}
		}
		if (grid != null) {
			// The whole grid state is replaced by the memento taken before the edit.
			grid.setMemento(before);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		for (Map.Entry<PNode, Pair<Float, Float>> entry : nodesMap.entrySet()) {
			PNode node = entry.getKey();
			if (node instanceof ExtendedLine) {
				ExtendedLine line = (ExtendedLine) node;
				line.setStroke(new BasicStroke(entry.getValue().getSecond(), 
						BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			} else if (node instanceof PPath) {
				PPath path = (PPath) node;
				path.setStroke(new BasicStroke(entry.getValue().getSecond()));
			}
		}
		if (grid != null) {
			// The whole grid state is replaced by the memento taken after the edit.
			grid.setMemento(after);
		}
	}

}
