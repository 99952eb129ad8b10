/*
 * Undoes and redoes a fill color change over several nodes, keeping for each node its color before
 * and after. Undo writes the first color of each pair and redo writes the second. The map is kept
 * as passed in, not copied.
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

public class UndoableColorFill extends AbstractUndoableEdit {
    // Pair: first - before, second - after
    Map<PNode, Pair<Color, Color>> nodesColorMap;

    public UndoableColorFill(Map<PNode, Pair<Color, Color>> nodesColorMap) {
        this.nodesColorMap = nodesColorMap;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // Only path nodes get a new paint; any other kind of key is skipped without error.
        for (Entry<PNode, Pair<Color, Color>> entry : nodesColorMap.entrySet()) {
            PNode node = entry.getKey();
            if (node instanceof PathNode) {
                PathNode path = (PathNode) node;
                path.setPaint(entry.getValue().getFirst());
            }
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        // Same walk as undo, applying the after color from each pair.
        for (Entry<PNode, Pair<Color, Color>> entry : nodesColorMap.entrySet()) {
            PNode node = entry.getKey();
            if (node instanceof PathNode) {
                PathNode path = (PathNode) node;
                path.setPaint(entry.getValue().getSecond());
            }
        }
    }
}
