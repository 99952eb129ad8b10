/*
 * Draws a tristate check box for tree rows; image nodes get a state derived from the selection of
 * their location paths, while all other rows keep the default behaviour.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeCellRenderer;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.swing.TristateCheckBox;
import com.evreto.dream.console.models.ImageNode;

import java.util.List;

import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class GisCheckBoxTreeCellRenderer extends CheckBoxTreeCellRenderer {

	private CheckBoxTree tree;
	
	public GisCheckBoxTreeCellRenderer(TreeCellRenderer treeCellRenderer, TristateCheckBox checkBox, CheckBoxTree gisTree) {
		super(treeCellRenderer, checkBox);
		this.tree = gisTree;
	}

	@Override
	protected void updateCheckBoxState(TristateCheckBox checkBox, TreePath path, CheckBoxTreeSelectionModel selectionModel) {
		if (!(path.getLastPathComponent() instanceof ImageNode)) {
			super.updateCheckBoxState(checkBox, path, selectionModel);			
		}
		else {
			List<TreePath> locations = Lists.newArrayList();
			GisTreeModel model = (GisTreeModel)tree.getModel();
			// Fills locations with the paths of the locations under this image node.
			model.getLocations(path, locations);
	
			boolean allSelected = true;
			boolean noneSelected = true;
			// Example: with three locations of which one is selected, both flags end false and the
			// state is mixed; with no locations, noneSelected stays true and the box shows
			// unselected.
			for (TreePath p : locations) {
				if (selectionModel.isPathSelected(p)) {
					noneSelected = false;
				}
				else {
					allSelected = false;
				}
			}
			// 0 = unselected, 1 = selected, 2 = mixed
			if (noneSelected) {
				checkBox.setState(0);				
			}
			else if (allSelected) {
				checkBox.setState(1);				
			}
			else {
				checkBox.setState(2);				
			}
		}
	}
}
