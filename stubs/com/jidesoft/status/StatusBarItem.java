// Stand-in for com.jidesoft.status.StatusBarItem (JIDE's commercial components, which no registry serves).
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** One named cell of a {@link StatusBar}, optionally of a fixed preferred width. */
public class StatusBarItem extends JPanel {
	private int preferredWidth;

	public StatusBarItem(String name) {
		super(new BorderLayout());
		setName(name);
		setBorder(BorderFactory.createEtchedBorder());
	}

	public void setPreferredWidth(int width) {
		preferredWidth = width;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (preferredWidth > 0)
			d.width = preferredWidth;
		return d;
	}
}
