// Stand-in for ChartSelectionEvent of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import java.util.EventObject;

/** A zoom happened; the location is where (a point, or a rectangle of pixels). */
public class ChartSelectionEvent extends EventObject {

	private final Object location;

	public ChartSelectionEvent(Object source, Object location) {
		super(source);
		this.location = location;
	}

	public Object getLocation() {
		return location;
	}
}
