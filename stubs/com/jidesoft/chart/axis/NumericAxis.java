// Stand-in for NumericAxis of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.range.NumericRange;

import java.text.NumberFormat;

/** An axis over numbers. */
public class NumericAxis extends Axis {

	public NumericAxis() {
		super(new NumericRange(0, 1));
	}

	public NumericAxis(double min, double max) {
		super(new NumericRange(min, max));
	}

	public NumericAxis(NumericRange range) {
		super(range);
	}

	/** The format of the tick labels, if the tick calculator is a numeric one. */
	public void setNumberFormat(NumberFormat format) {
		if (getTickCalculator() instanceof DefaultNumericTickCalculator)
			((DefaultNumericTickCalculator) getTickCalculator()).setNumberFormat(format);
	}
}
