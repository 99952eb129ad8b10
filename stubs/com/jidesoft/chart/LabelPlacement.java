// Stand-in for LabelPlacement of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

/** Where a marker puts its label: in its top left corner or in its middle. */
public enum LabelPlacement {
	NORTH_WEST, CENTER
}
