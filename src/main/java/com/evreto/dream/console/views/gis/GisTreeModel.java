package com.evreto.dream.console.views.gis;

import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The object tree of the GIS view: a target's image, telling which objects have a location.
 * While active it redraws itself as locations come and go.
 */
public class GisTreeModel extends ImageModel {
	private LocationModel locationModel;
	/** Objects known to be located besides those the location model holds. */
	private Set<ID> located;
	private boolean active;

	private PropertyChangeListener locationListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (active) {
				fireTreeNodesChanged(new TreeModelEvent(GisTreeModel.this, new TreePath(root)));
			}
		}
	};

	public GisTreeModel(ImageNode root, List<ID> located, LocationModel locationModel) {
		super(root);
		this.located = Sets.newHashSet(located);
		this.locationModel = locationModel;
		locationModel.addPropertyChangeListener(locationListener);
	}

	@Override
	public void activate(boolean activate) {
		active = activate;
	}

	public boolean hasLocation(ID id) {
		return located.contains(id) || locationModel.getOne(id) != null;
	}

	/**
	 * Adds the paths of the node and of the nodes under it whose objects have a location.
	 */
	public void getLocations(TreePath path, List<TreePath> locations) {
		ImageNode node = (ImageNode) path.getLastPathComponent();
		Enumeration<?> nodes = node.depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			ImageNode each = (ImageNode) nodes.nextElement();
			if (each.getObjectID() != null && hasLocation(each.getObjectID())) {
				locations.add(new TreePath(((DefaultMutableTreeNode) each).getPath()));
			}
		}
	}

	public void nodeChanged(TreeNode node) {
		TreeNode parent = node.getParent();
		if (parent == null) {
			fireTreeNodesChanged(new TreeModelEvent(this, new TreePath(root)));
			return;
		}
		TreePath parentPath = new TreePath(((DefaultMutableTreeNode) parent).getPath());
		fireTreeNodesChanged(new TreeModelEvent(this, parentPath, new int[] { parent.getIndex(node) },
				new Object[] { node }));
	}
}
