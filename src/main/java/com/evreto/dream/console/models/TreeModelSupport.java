package com.evreto.dream.console.models;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Listener bookkeeping for tree models: keeps the listeners and fires events to them.
 */
public class TreeModelSupport {

	private List<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();

	public void addTreeModelListener(TreeModelListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
	}

	public void fireTreeNodesChanged(TreeModelEvent event) {
		for (TreeModelListener listener : listeners) {
			listener.treeNodesChanged(event);
		}
	}

	public void fireTreeNodesInserted(TreeModelEvent event) {
		for (TreeModelListener listener : listeners) {
			listener.treeNodesInserted(event);
		}
	}

	public void fireTreeNodesRemoved(TreeModelEvent event) {
		for (TreeModelListener listener : listeners) {
			listener.treeNodesRemoved(event);
		}
	}

	public void fireTreeStructureChanged(TreeModelEvent event) {
		for (TreeModelListener listener : listeners) {
			listener.treeStructureChanged(event);
		}
	}
}
