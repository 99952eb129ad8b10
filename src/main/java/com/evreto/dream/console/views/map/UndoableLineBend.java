/*
 * Undoes and redoes adding or removing one point of a line. lineBend says which: true means the
 * edit inserted a point, so undo removes the point at pointIndex and redo inserts it again. False
 * means the edit removed a point, so the two steps are reversed.
 */
package com.evreto.dream.console.views.map;

import com.evreto.dream.console.views.map.MapBoundsHandles.LineHandle;

import edu.umd.cs.piccolo.PCamera;

import java.awt.geom.Point2D;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableLineBend extends AbstractUndoableEdit {
    private ExtendedLine line;
    private int pointIndex;
    private Point2D point;
    private PCamera camera;
    private boolean lineBend;

    public UndoableLineBend(ExtendedLine line, int pointIndex, Point2D point, PCamera camera, boolean lineBend) {
        this.line = line;
        this.pointIndex = pointIndex;
        this.point = point;
        this.camera = camera;
        this.lineBend = lineBend;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // Handles are dropped before the points change and rebuilt after it, so the handle set is
        // made for the new point list.
        LineHandle.removeHandlesFrom(line);
        if (lineBend) {
            line.removePoints(pointIndex, 1);
        } else {
            line.addPoint(pointIndex, point.getX(), point.getY());
        }
        LineHandle.addStickyHandlesTo(line, camera, false);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        LineHandle.removeHandlesFrom(line);
        if (lineBend) {
            line.addPoint(pointIndex, point.getX(), point.getY());
        } else {
            line.removePoints(pointIndex, 1);
        }
        LineHandle.addStickyHandlesTo(line, camera, false);
    }
}
