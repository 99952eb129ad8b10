// Stand-in for com.jidesoft.pane.CollapsiblePanes (JIDE's commercial components, which no registry serves).
package com.jidesoft.pane;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** Collapsible panes stacked top to bottom, with a gap between them. */
public class CollapsiblePanes extends JPanel {
	private int gap = 4;

	public CollapsiblePanes() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (getComponentCount() > 0 && gap > 0 && !(comp instanceof Box.Filler))
			super.addImpl(Box.createVerticalStrut(gap), null, index < 0 ? -1 : index++);
		super.addImpl(comp, constraints, index);
	}

	/** Adds the stretch that keeps the panes at the top. */
	public void addExpansion() {
		add(Box.createVerticalGlue());
	}
}
