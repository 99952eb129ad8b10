// Stand-in for Orientation of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

/** Which way a marker runs: a horizontal marker spans x at fixed y values. */
public enum Orientation {
	horizontal, vertical
}
