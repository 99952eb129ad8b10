// Stand-in for ZoomOrientation of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

/** Which ranges a rubber band selects: x, y or both. */
public enum ZoomOrientation {
	HORIZONTAL, VERTICAL, BOTH
}
