/*
 * Undoes and redoes a stroke color change over several nodes, holding a before color and an after
 * color for each node. Undo applies the first color of each pair and redo the second. Lines and
 * paths are supported, each through its own setter.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.Pair;

import edu.umd.cs.piccolo.PNode;

import java.awt.Color;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableColorStroke extends AbstractUndoableEdit {
    // Pair: first - before, second - after
    Map<PNode, Pair<Color, Color>> nodesColorMap;

    /**
     * The map is stored as given, so later changes the caller makes to it also change what undo
     * and redo apply.
     */
    public UndoableColorStroke(Map<PNode, Pair<Color, Color>> nodesColorMap) {
        this.nodesColorMap = nodesColorMap;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        for (Entry<PNode, Pair<Color, Color>> entry : nodesColorMap.entrySet()) {
            PNode node = entry.getKey();
            // ExtendedLine is tested first, so a node matching both types takes the line branch;
            // nodes of neither type are skipped.
            if (node instanceof ExtendedLine) {
                ExtendedLine line = (ExtendedLine) node;
                line.setStrokePaint(entry.getValue().getFirst());
            } else if (node instanceof PathNode) {
                PathNode path = (PathNode) node;
                path.setStrokePaint(entry.getValue().getFirst());
            }
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        for (Entry<PNode, Pair<Color, Color>> entry : nodesColorMap.entrySet()) {
            PNode node = entry.getKey();
            // Mirrors undo with the after color, using the same type order.
            if (node instanceof ExtendedLine) {
                ExtendedLine line = (ExtendedLine) node;
                line.setStrokePaint(entry.getValue().getSecond());
            } else if (node instanceof PathNode) {
                PathNode path = (PathNode) node;
                path.setStrokePaint(entry.getValue().getSecond());
            }
        }
    }
}
