// Stand-in for Frontable of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

/** A drawable that is painted over the models when at front, else under them. */
public interface Frontable {

	boolean isAtFront();

	void setAtFront(boolean atFront);
}
