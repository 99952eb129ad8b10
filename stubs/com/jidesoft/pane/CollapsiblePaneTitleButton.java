// Stand-in for com.jidesoft.pane.CollapsiblePaneTitleButton (JIDE's commercial components, which no registry serves).
package com.jidesoft.pane;

import javax.swing.Icon;
import javax.swing.JButton;

/** A flat icon button for the title bar of a collapsible pane. */
public class CollapsiblePaneTitleButton extends JButton {
	public CollapsiblePaneTitleButton(CollapsiblePane pane, Icon icon) {
		super(icon);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusable(false);
	}
}
