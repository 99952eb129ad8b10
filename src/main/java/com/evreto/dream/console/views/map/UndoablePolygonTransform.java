/*
 * Undoes and redoes moving one point of a polygon, setting the point at pointIndex to its old or
 * new coordinates.
 */
package com.evreto.dream.console.views.map;

import java.awt.geom.Point2D;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoablePolygonTransform extends AbstractUndoableEdit {
    private PolygonNode polygon;
    private int pointIndex;
    private Point2D originalPoint;
    private Point2D newPoint;

    public UndoablePolygonTransform(PolygonNode polygon, int pointIndex, Point2D originalPoint, Point2D newPoint) {
        this.polygon = polygon;
        this.pointIndex = pointIndex;
        this.originalPoint = originalPoint;
        this.newPoint = newPoint;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // A new point is built from the stored coordinates on every call, so the polygon never
        // holds the stored objects themselves and later changes to its point cannot alter them.
        polygon.setPoint(pointIndex, new Point2D.Double(originalPoint.getX(), originalPoint.getY()));
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        polygon.setPoint(pointIndex, new Point2D.Double(newPoint.getX(), newPoint.getY()));
    }
}
