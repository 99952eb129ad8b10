/*
 * Presents a tree of ImageNode objects to Swing by passing every TreeModel query to the nodes,
 * with icons drawn from the context's image set. A CountModel can be attached, and each change of
 * its counts marks the whole tree as changed from the root, so renderers can ask isCounted again.
 * The ConsoleModel hooks do nothing here.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

/**
 * Tree model over a hierarchy of image nodes.
 */
@SuppressWarnings("serial")
public class ImageModel extends AbstractTreeModel implements ConsoleModel {

	protected Images images = Context.getImages();
	protected ImageNode root;
	protected CountModel<ID> countable;
	
	public ImageModel(ImageNode root) {
		this.root = root;
		fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(root)));
	}
	
	@Override
	public Object getChild(Object parent, int index) {
		// Parents and children must be ImageNode instances; any other object makes these casts
		// throw ClassCastException.
		ImageNode node = (ImageNode) parent;
		return node.getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		ImageNode node = (ImageNode) parent;
		return node.getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		ImageNode node = (ImageNode) parent;
		return node.getIndex((ImageNode) child);
	}

	@Override
	public ImageNode getRoot() {
		return root;
	}

	@Override
	public boolean isLeaf(Object node) {
		ImageNode inode = (ImageNode) node;
		// A node is a leaf whenever it currently has no children, so an empty branch shows as a
		// leaf.
		return inode.getChildCount() == 0;
	}

	/**
	 * Edits made in a tree view are ignored, and node values never change through this model.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}
	
	public void activate(boolean activate) {

	}

	@Override
	public int getObjectRow(ID oid) {
		// -1 means no row is known for the object in this model.
		return -1;
	}

	@Override
	public void handleTargetSelection(String topic, ID deviceID) {		
	}

	@Override
	public void handleStateUpdate(String topic, Object o) {
	}
	
	public TreePath[] getTreePaths(Collection<ID> objectIDs) {
		return getTreePaths(objectIDs, false);
	}
	
	public TreePath[] getTreePaths(Collection<ID> objectIDs, boolean digIn) {
		List<TreePath> paths = Lists.newArrayList();
		// The root collects matching paths into the list, and digIn is passed through unchanged.
		// The one-argument form passes false.
		root.collectPaths(objectIDs, paths, digIn);
		return paths.toArray(new TreePath[paths.size()]);
	}
	
	//
	// Convenience methods
	//
	/**
	 * Return the icon for the given node
	 */
	public Icon getIcon(Object node) {
		if(!(node instanceof ImageNode)) return null;
		ImageNode inode = (ImageNode)node;
		return images.getIconFor(inode.getObjectID());
	}
	
	/**
	 * Return the ObjectID of the given node
	 */
	public ID getObjectID(Object node) {
		if(!(node instanceof ImageNode)) return null;
		ImageNode inode = (ImageNode)node;
		return inode.getObjectID();
	}
	
	/**
	 * Return true when the object of the given node is 
	 * being counted.
	 */
	public boolean isCounted(Object node) {
		// Returns false for non-nodes, nodes without an ID, a model with no countable attached, or
		// a count of zero; only a positive count returns true.
		if(!(node instanceof ImageNode)) return false;
		ImageNode inode = (ImageNode) node;
		ID id = inode.getObjectID();
		if(id == null) return false;
		if(countable == null) return false;
		return countable.getCount(id) > 0;
	}
	
	//
	// Countable support
	//
	public CountModel<ID> getCountable() {
		return countable;
	}

	public void setCountable(final CountModel<ID> countable) {
		// Setting the same instance again returns early, so its listener is not registered twice.
		if(this.countable == countable) return;
		this.countable = countable;
		this.countable.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if(CountModel.PROPERTY_COUNTS.equals(event.getPropertyName())) {
					fireTreeNodesChanged(new TreeModelEvent(ImageModel.this, 
						new TreePath(root)));
				}
			}
		});
	}	
}
