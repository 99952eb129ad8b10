// Stand-in for the tick calculators (their common type) of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

/** Says where an axis over a range has its ticks and what they read. */
public interface TickCalculator<T> {

	Tick[] calculateTicks(Range<T> range);
}
