// Stand-in for ChartModel of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

/** The points of one series of a chart. */
public interface ChartModel extends Iterable<Chartable> {

	String getName();

	int getPointCount();

	Chartable getPoint(int index);
}
