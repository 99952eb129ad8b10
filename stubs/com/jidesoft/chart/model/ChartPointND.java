// Stand-in for ChartPointND of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

/**
 * A point with any number of values: x, y and more (a rectangle renderer reads values 2 and 3 as
 * its width and height in user units).
 */
public class ChartPointND implements Chartable, Highlightable {

	private final double[] values;
	private Highlight highlight;

	public ChartPointND(double[] values) {
		this.values = values.clone();
	}

	public Positionable get(int index) {
		return new RealPosition(values[index]);
	}

	public int getDimension() {
		return values.length;
	}

	@Override
	public Positionable getX() {
		return new RealPosition(values[0]);
	}

	@Override
	public Positionable getY() {
		return new RealPosition(values[1]);
	}

	@Override
	public Highlight getHighlight() {
		return highlight;
	}

	@Override
	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}
}
