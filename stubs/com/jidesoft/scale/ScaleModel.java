// Stand-in for ScaleModel of the JIDE gantt/scale library (commercial, not served here).
package com.jidesoft.scale;

import java.util.List;

/**
 * Maps instants of type T to positions on a line and steps through them by periods.
 */
public interface ScaleModel<T> {

	/** The periods of this scale, from the smallest to the largest. */
	List<Period> getPeriods();

	long getPosition(T instant);

	T getInstantAt(long position);

	T getPeriodStart(Period period, T instant);

	T getPeriodEnd(Period period, T instant);

	/** The starts of the periods from the one holding start to the first at or after end. */
	List<T> getPeriodBoundaries(Period period, T start, T end);
}
