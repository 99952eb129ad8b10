package com.evreto.dream.console.views.gis;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeCellRenderer;
import com.jidesoft.swing.TristateCheckBox;

import javax.swing.tree.TreeCellRenderer;

/**
 * The object tree of the GIS view. A node's box shows whether the located objects under it are
 * shown on the map: all, none or some.
 */
public class GisTree extends CheckBoxTree {

	@Override
	protected CheckBoxTreeCellRenderer createCellRenderer(TreeCellRenderer renderer) {
		return new GisCheckBoxTreeCellRenderer(renderer, new TristateCheckBox(), this);
	}
}
