// Stand-in for PointShape of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

/** The shape a point renderer draws for a point. */
public enum PointShape {
	CIRCLE, SQUARE, DIAMOND
}
