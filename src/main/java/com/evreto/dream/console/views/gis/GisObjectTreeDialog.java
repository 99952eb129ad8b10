package com.evreto.dream.console.views.gis;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dialogs.ObjectTreeDialog;
import com.evreto.dream.console.models.ImageFilter;

import java.awt.Frame;

/**
 * Picks which located objects the map shows: the tree of the objects that have a location, with
 * those shown now checked.
 */
public class GisObjectTreeDialog extends ObjectTreeDialog {

	public GisObjectTreeDialog(final LocationModel locationModel) {
		super((Frame) Context.getMainWindow(), new ImageFilter() {
			@Override
			public boolean accept(ID objectID) {
				return locationModel.getOne(objectID) != null;
			}

			@Override
			public boolean accept(ObjectType type) {
				return true;
			}
		}, locationModel.getFilteredIds());
	}
}
