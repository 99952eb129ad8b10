/*
 * Undoes and redoes a text color change over several nodes, storing a before color and an after
 * color for each node. HTML views are recolored directly. Other nodes are recolored through the
 * styled text node the map helper finds in them, and anything else is skipped.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.Pair;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PHtmlView;

import java.awt.Color;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableColorText extends AbstractUndoableEdit {
    // Pair: first - before, second - after
    Map<PNode, Pair<Color, Color>> nodesColorMap;

    public UndoableColorText(Map<PNode, Pair<Color, Color>> nodesColorMap) {
        this.nodesColorMap = nodesColorMap;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        for (Entry<PNode, Pair<Color, Color>> entry : nodesColorMap.entrySet()) {
            PNode node = entry.getKey();
            // HTML views are tested first, so the styled text lookup runs only for nodes that are
            // not HTML views.
            if (node instanceof PHtmlView) {
                MapUtils.setTextColor((PHtmlView) node, entry.getValue().getFirst());
            } else if (MapUtils.isStyledTextNode(node)) {
                MapUtils.setTextColor(MapUtils.getStyledTextNode(node), entry.getValue().getFirst());
            }
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        // Redo repeats the undo walk with the second color of each pair.
        for (Entry<PNode, Pair<Color, Color>> entry : nodesColorMap.entrySet()) {
            PNode node = entry.getKey();
            if (node instanceof PHtmlView) {
                MapUtils.setTextColor((PHtmlView) node, entry.getValue().getSecond());
            } else if (MapUtils.isStyledTextNode(node)) {
                MapUtils.setTextColor(MapUtils.getStyledTextNode(node), entry.getValue().getSecond());
            }
        }
    }
}
