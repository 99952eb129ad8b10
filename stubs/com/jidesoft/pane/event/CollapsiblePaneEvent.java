// Stand-in for com.jidesoft.pane.event.CollapsiblePaneEvent (JIDE's commercial components, which no registry serves).
package com.jidesoft.pane.event;

import java.util.EventObject;

/** Tells that a collapsible pane is expanding, expanded, collapsing or collapsed. */
public class CollapsiblePaneEvent extends EventObject {
	public CollapsiblePaneEvent(Object source) {
		super(source);
	}
}
