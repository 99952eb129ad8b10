package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.models.ImageNode;

import com.jidesoft.swing.CheckBoxTree;

import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Turns the checks of the GIS object tree into the map's filter: checking a node shows the
 * located objects under it, unchecking hides them. With Alt held, checking shows only those.
 * While silent, checks made by the program are not taken as the user's.
 */
public class GisTreeSelectionListener implements TreeSelectionListener {
	private CheckBoxTree tree;
	private GisTreeModel model;
	private LocationModel locationModel;
	private boolean silent;
	private boolean altDown;

	public GisTreeSelectionListener(CheckBoxTree tree, GisTreeModel model, LocationModel locationModel) {
		this.tree = tree;
		this.model = model;
		this.locationModel = locationModel;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setAltDown(boolean altDown) {
		this.altDown = altDown;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		if (silent) {
			return;
		}
		List<ID> shown = Lists.newArrayList();
		List<ID> hidden = Lists.newArrayList();
		for (TreePath path : e.getPaths()) {
			List<TreePath> located = Lists.newArrayList();
			model.getLocations(path, located);
			for (TreePath p : located) {
				ID id = ((ImageNode) p.getLastPathComponent()).getObjectID();
				(e.isAddedPath(path) ? shown : hidden).add(id);
			}
		}
		if (altDown && !shown.isEmpty()) {
			locationModel.filterInvertedReset(shown);
			return;
		}
		if (!hidden.isEmpty()) {
			locationModel.filterAdd(hidden);
		}
		if (!shown.isEmpty()) {
			locationModel.filterRemove(shown);
		}
		tree.repaint();
	}
}
