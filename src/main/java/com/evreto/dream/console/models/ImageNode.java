/*
 * Tree node used by ImageModelBuilder. Group nodes carry only a label. Object nodes carry an ID as
 * their user object, plus a label taken from the ID's sid or given explicitly. The collect methods
 * walk the subtree depth first and cast every child to ImageNode.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.utils.Helper;

import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ImageNode extends DefaultMutableTreeNode {
	
	private ID objectID;
	private String label;
	
	public ImageNode(String label) {
		this.label = label;
		setUserObject(label);		
	}
	
	public ImageNode(ID id) {
		objectID = id;
		label = id.getSid();
		setUserObject(objectID);		
	}
	
	public ImageNode(String label, ID id) {
		this.label = label;
		objectID = id;
		setUserObject(objectID);
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// For object nodes the label is ignored here, so a name given to the two-argument
		// constructor serves findChildByName but not display.
		if (objectID != null) {
			return Helper.id2dispay(objectID, true);
		}
		return label;
	}

	public ID getObjectID() {
		return objectID;
	}


	public void collectIds(Collection<ID> collection) {
		if (objectID != null)
			collection.add(objectID);
		int nof = getChildCount();
		for (int i = 0; i < nof; i++){
			((ImageNode) getChildAt(i)).collectIds(collection);
		}		
	}
	
	public void collectIds(Collection<ID> collection, ImageFilter filter) {
		// Group nodes pass a null ID, which both filters in this package reject.
		if (filter.accept(objectID))
			collection.add(objectID);
		int nof = getChildCount();
		for (int i = 0; i < nof; i++){
			((ImageNode) getChildAt(i)).collectIds(collection, filter);
		}		
	}


	/**
	 * Adds the root-to-node path of each node whose ID is in ids. With digIn false, a match ends
	 * the descent on that branch, so nested matches below it are not reported. With digIn true, an
	 * ID listed twice adds its path twice.
	 */
	public void collectPaths(Collection<ID> ids, Collection<TreePath> paths, boolean digIn) {
		if (objectID!= null) {
			for (ID id : ids) {
				if (id.equals(objectID)) {
					TreeNode[] nodes = getPathToRoot(this, 0);
					paths.add(new TreePath(nodes));
					if (!digIn) return;
				}
			}
		}
		int nof = getChildCount();
		for (int i = 0; i < nof; i++){
			((ImageNode) getChildAt(i)).collectPaths(ids, paths, digIn);
		}
		
	}

	/**
	 * Searches direct children only, by label, and returns null when none matches.
	 */
	public ImageNode findChildByName(String name) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageNode node = (ImageNode) getChildAt(i);
			if (node.getLabel().equals(name))
				return node;
		}
		return null;
	}
	

}
