/*
 * Records a camera background change as a before color and an after color, and applies one or the
 * other through the map helper. The superclass calls come first, so an edit that cannot be undone
 * or redone throws before the camera is touched.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PCamera;

import java.awt.Color;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableCameraColorEdit extends AbstractUndoableEdit {
    private PCamera camera;

    private Color before;
    private Color after;

    public UndoableCameraColorEdit(PCamera camera, Color before, Color after) {
        this.camera = camera;
        this.before = before;
        this.after = after;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        MapUtils.setCameraBackgroundColor(camera, before);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        MapUtils.setCameraBackgroundColor(camera, after);
    }
}
