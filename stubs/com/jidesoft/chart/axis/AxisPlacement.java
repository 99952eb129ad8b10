// Stand-in for AxisPlacement of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

/** The side of the plot an axis is drawn on: the usual one (left, bottom) or the other. */
public enum AxisPlacement {
	LEADING, TRAILING
}
