/*
 * Undoes and redoes a change to the set of IDs bound to a polygon, writing the old or new ID
 * collection into the polygon's model as found by the node helper. The model is cast to a polygon
 * model, so the polygon must carry one. The collections are stored as passed in, not copied.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ID;

import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoablePolygonBinding extends AbstractUndoableEdit {
    private PolygonNode polygon;
    private Collection<ID> oldIds;
    private Collection<ID> newIds;

    public UndoablePolygonBinding(PolygonNode polygon, Collection<ID> oldIds, Collection<ID> newIds) {
        this.polygon = polygon;
        this.oldIds = oldIds;
        this.newIds = newIds;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        PolygonNodeModel model = (PolygonNodeModel) NodeHelper.getDreamNodeModel(polygon);
        model.setIds(oldIds);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        PolygonNodeModel model = (PolygonNodeModel) NodeHelper.getDreamNodeModel(polygon);
        model.setIds(newIds);
    }
}
