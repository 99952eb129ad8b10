// Stand-in for PanEvent of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import java.util.EventObject;

/** The ranges of a chart were moved by dragging; the source is the chart. */
public class PanEvent extends EventObject {

	public PanEvent(Object source) {
		super(source);
	}
}
