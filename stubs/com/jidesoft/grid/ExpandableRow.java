// Stand-in for com.jidesoft.grid.ExpandableRow (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/** A row of a tree table that holds child rows. */
public abstract class ExpandableRow implements Row, Expandable {
	private Expandable parent;
	private boolean expanded;
	@SuppressWarnings("rawtypes")
	private final List children = new ArrayList();

	public Expandable getParent() {
		return parent;
	}

	public void setParent(Expandable parent) {
		this.parent = parent;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@SuppressWarnings("rawtypes")
	public List getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public void addChild(Row child) {
		children.add(child);
		if (child instanceof Expandable)
			((Expandable) child).setParent(this);
	}

	public void removeChild(Row child) {
		children.remove(child);
	}

	/** Depth in the tree: 0 for a top row. */
	public int getLevel() {
		int level = 0;
		for (Expandable p = parent; p != null; p = p.getParent())
			level++;
		return level;
	}
}
