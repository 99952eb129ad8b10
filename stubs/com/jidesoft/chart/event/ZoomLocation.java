// Stand-in for ZoomLocation of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

/** Where a wheel zoom centres: on the middle of the plot or on the mouse cursor. */
public enum ZoomLocation {
	CENTER, MOUSE_CURSOR
}
