// Stand-in for com.jidesoft.status.StatusBar (JIDE's commercial components, which no registry serves).
package com.jidesoft.status;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.jidesoft.swing.JideBoxLayout;

/** A row of status bar items, laid out left to right (add with a JideBoxLayout constraint). */
public class StatusBar extends JPanel {
	public StatusBar() {
		setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 2));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
}
