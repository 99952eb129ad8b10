// Stand-in for Chartable of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

/** A point of a chart model. */
public interface Chartable {

	Positionable getX();

	Positionable getY();
}
