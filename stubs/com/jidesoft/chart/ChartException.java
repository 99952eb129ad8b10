// Stand-in for ChartException of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

/** A chart computation that cannot be done, e.g. on a point without a position. */
public class ChartException extends RuntimeException {

	public ChartException(String message) {
		super(message);
	}
}
