/*
 * Undoes and redoes moving one point of a line, setting the point at pointIndex to its old or new
 * coordinates. The index is fixed when the edit is built, so the line must have the same point
 * order when undo or redo runs.
 */
package com.evreto.dream.console.views.map;

import java.awt.geom.Point2D;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableLineTransform extends AbstractUndoableEdit {
    private ExtendedLine line;
    private int pointIndex;
    private Point2D originalPoint;
    private Point2D newPoint;

    public UndoableLineTransform(ExtendedLine line, int pointIndex, Point2D originalPoint, Point2D newPoint) {
        this.line = line;
        this.pointIndex = pointIndex;
        this.originalPoint = originalPoint;
        this.newPoint = newPoint;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        line.setPoint(pointIndex, originalPoint.getX(), originalPoint.getY());
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        line.setPoint(pointIndex, newPoint.getX(), newPoint.getY());
    }
}
