/*
 * Undoes and redoes adding or removing one point of a polygon. lineBend true means the edit
 * inserted the point, so undo removes it and redo inserts it; false reverses both steps.
 */
package com.evreto.dream.console.views.map;

import com.evreto.dream.console.views.map.MapBoundsHandles.PolygonHandle;

import edu.umd.cs.piccolo.PCamera;

import java.awt.geom.Point2D;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoablePolygonBend extends AbstractUndoableEdit {
    private PolygonNode polygon;
    private int pointIndex;
    private Point2D point;
    private PCamera camera;
    private boolean lineBend;

    public UndoablePolygonBend(PolygonNode polygon, int pointIndex, Point2D point, PCamera camera, boolean lineBend) {
        this.polygon = polygon;
        this.pointIndex = pointIndex;
        this.point = point;
        this.camera = camera;
        this.lineBend = lineBend;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // Handles are dropped before the point list changes and rebuilt after it, so they follow
        // the new points.
        PolygonHandle.removeHandlesFrom(polygon);
        if (lineBend) {
            polygon.removePoint(pointIndex);
        } else {
            // A fresh point object is inserted each time, so the stored point is not shared with
            // the polygon.
            polygon.addPoint(pointIndex, new Point2D.Double(point.getX(), point.getY()));
        }
        PolygonHandle.addStickyHandlesTo(polygon, camera, false);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        PolygonHandle.removeHandlesFrom(polygon);
        if (lineBend) {
            polygon.addPoint(pointIndex, new Point2D.Double(point.getX(), point.getY()));
        } else {
            polygon.removePoint(pointIndex);
        }
        PolygonHandle.addStickyHandlesTo(polygon, camera, false);
    }
}
