// Stand-in for ChartPoint of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

/** A point with an x and a y position and an optional highlight. */
public class ChartPoint implements Chartable, Highlightable {

	private Positionable x, y;
	private Highlight highlight;

	public ChartPoint(double x, double y) {
		this(new RealPosition(x), new RealPosition(y));
	}

	public ChartPoint(Positionable x, Positionable y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Positionable getX() {
		return x;
	}

	@Override
	public Positionable getY() {
		return y;
	}

	public void setY(Positionable y) {
		this.y = y;
	}

	@Override
	public Highlight getHighlight() {
		return highlight;
	}

	@Override
	public void setHighlight(Highlight highlight) {
		this.highlight = highlight;
	}

	public boolean isHighlight(Highlight h) {
		return highlight != null && highlight.equals(h);
	}
}
