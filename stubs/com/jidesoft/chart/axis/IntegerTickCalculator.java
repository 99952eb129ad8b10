// Stand-in for IntegerTickCalculator of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

/** Numeric ticks at whole numbers only. */
public class IntegerTickCalculator extends DefaultNumericTickCalculator {

	@Override
	protected double step(double span) {
		return Math.max(1, Math.round(super.step(span)));
	}
}
