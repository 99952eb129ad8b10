/*
 * Undoes and redoes a label format change on the map configuration, setting the earlier format on
 * undo and the later one on redo. The superclass calls run first, so a step that is not allowed
 * throws before the config changes.
 */
package com.evreto.dream.console.views.map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableLabelFormatEdit extends AbstractUndoableEdit {
    private MapConfig config;

    private LabelFormat before;
    private LabelFormat after;

    public UndoableLabelFormatEdit(MapConfig config, LabelFormat before, LabelFormat after) {
        this.config = config;
        this.before = before;
        this.after = after;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        config.setLabelFormat(before);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        config.setLabelFormat(after);
    }
}
