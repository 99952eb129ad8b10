// Stand-in for com.jidesoft.pane.event.CollapsiblePaneListener (JIDE's commercial components, which no registry serves).
package com.jidesoft.pane.event;

import java.util.EventListener;

/** Listens to a collapsible pane opening and closing. */
public interface CollapsiblePaneListener extends EventListener {
	void paneExpanding(CollapsiblePaneEvent event);

	void paneExpanded(CollapsiblePaneEvent event);

	void paneCollapsing(CollapsiblePaneEvent event);

	void paneCollapsed(CollapsiblePaneEvent event);
}
