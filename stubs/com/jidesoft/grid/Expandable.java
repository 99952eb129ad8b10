// Stand-in for com.jidesoft.grid.Expandable (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.List;

/** A tree node whose children show only while it is expanded. */
public interface Expandable {
	Expandable getParent();

	void setParent(Expandable parent);

	boolean isExpanded();

	void setExpanded(boolean expanded);

	@SuppressWarnings("rawtypes")
	List getChildren();

	boolean hasChildren();
}
