package com.evreto.dream.console.views.gis;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.ImageModelRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;

/**
 * Draws the GIS object tree: an object that has no location yet is greyed.
 */
public class GisTreeRenderer extends ImageModelRenderer {
	private GisTreeModel model;

	public GisTreeRenderer(GisTreeModel model) {
		super(model);
		this.model = model;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Component cell = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof ImageNode && !selected) {
			ID oid = ((ImageNode) value).getObjectID();
			if (oid != null && leaf && !model.hasLocation(oid)) {
				cell.setForeground(Color.GRAY);
			}
		}
		return cell;
	}
}
