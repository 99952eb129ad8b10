// Stand-in for com.jidesoft.tree.TreeUtils (JIDE's commercial components, which no registry serves).
package com.jidesoft.tree;

import javax.swing.JTree;

/** Tree helpers. */
public class TreeUtils {
	public static void expandAll(JTree tree) {
		expandAll(tree, true);
	}

	/** Expands (or collapses) every row, the rows that expanding reveals included. */
	public static void expandAll(JTree tree, boolean expand) {
		if (expand) {
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
		} else {
			for (int row = tree.getRowCount() - 1; row >= 0; row--)
				if (row > 0 || tree.isRootVisible())
					tree.collapseRow(row);
		}
	}
}
