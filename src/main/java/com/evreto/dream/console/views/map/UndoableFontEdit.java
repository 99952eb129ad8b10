/*
 * Undoes and redoes a font change over several nodes, holding a font from before and after for
 * each node. Undo applies the first font of each pair and redo the second. HTML views take the
 * font directly, styled text nodes take it through the map helper, and other nodes are skipped.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.Pair;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PHtmlView;

import java.awt.Font;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableFontEdit extends AbstractUndoableEdit {
    // Pair: first - before, second - after
    Map<PNode, Pair<Font, Font>> nodesFontMap;

    public UndoableFontEdit(Map<PNode, Pair<Font, Font>> nodesFontMap) {
        this.nodesFontMap = nodesFontMap;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        for (Entry<PNode, Pair<Font, Font>> entry : nodesFontMap.entrySet()) {
            PNode node = entry.getKey();
            // Type order matters: a node that is an HTML view never reaches the styled text check.
            if (node instanceof PHtmlView) {
                ((PHtmlView) node).setFont(entry.getValue().getFirst());
            } else if (MapUtils.isStyledTextNode(node)) {
                MapUtils.setTextFont(MapUtils.getStyledTextNode(node), entry.getValue().getFirst());
            }
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        for (Entry<PNode, Pair<Font, Font>> entry : nodesFontMap.entrySet()) {
            PNode node = entry.getKey();
            // Same dispatch as undo, with the after font.
            if (node instanceof PHtmlView) {
                ((PHtmlView) node).setFont(entry.getValue().getSecond());
            } else if (MapUtils.isStyledTextNode(node)) {
                MapUtils.setTextFont(MapUtils.getStyledTextNode(node), entry.getValue().getSecond());
            }
        }
    }
}
