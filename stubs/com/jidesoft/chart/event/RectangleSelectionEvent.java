// Stand-in for RectangleSelectionEvent of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import java.awt.Rectangle;

/** A rectangle of pixels was selected on a chart. */
public class RectangleSelectionEvent extends ChartSelectionEvent {

	public RectangleSelectionEvent(Object source, Rectangle rectangle) {
		super(source, rectangle);
	}
}
