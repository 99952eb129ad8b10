// Stand-in for ResizableGadgetContainer of the JIDE dashboard library (commercial, not served here).
package com.jidesoft.dashboard;

import com.jidesoft.swing.JideSplitPane;

/**
 * One column of a dashboard: its gadget components stacked top to bottom, with dividers between
 * them that can be dragged to change their heights.
 */
public class ResizableGadgetContainer extends JideSplitPane {

	public ResizableGadgetContainer() {
		super(VERTICAL_SPLIT);
		setContinuousLayout(true);
	}
}
