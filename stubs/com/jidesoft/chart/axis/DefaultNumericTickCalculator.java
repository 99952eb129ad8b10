// Stand-in for DefaultNumericTickCalculator of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Ticks at a round step (1, 2 or 5 times a power of ten) that gives 4 to 10 ticks over the
 * range, labelled with the number format.
 */
public class DefaultNumericTickCalculator implements TickCalculator<Double> {

	private NumberFormat numberFormat = NumberFormat.getInstance();

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	/** The step between ticks for the span. */
	protected double step(double span) {
		double step = Math.pow(10, Math.floor(Math.log10(span)) - 1);
		for (int k = 0; span / step > 10; k++)
			step *= k % 3 == 1 ? 2.5 : 2;	// 1, 2, 5, 10, 20, 50, ...
		return step;
	}

	@Override
	public Tick[] calculateTicks(Range<Double> range) {
		double min = range.minimum(), max = range.maximum();
		if (!(max > min) || Double.isInfinite(max - min))
			return new Tick[0];
		double step = step(max - min);
		List<Tick> ticks = new ArrayList<Tick>();
		for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-9; v += step)
			ticks.add(new Tick(v, numberFormat.format(Math.abs(v) < step * 1e-9 ? 0 : v)));
		return ticks.toArray(new Tick[ticks.size()]);
	}
}
