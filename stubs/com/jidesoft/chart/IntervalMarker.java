// Stand-in for IntervalMarker of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * A band across the plot between two values of the y axis (horizontal) or of the x axis
 * (vertical), filled with a paint.
 */
public class IntervalMarker extends ChartMarker {

	private final double from, to;
	private final Paint paint;

	public IntervalMarker(Chart chart, Orientation orientation, double from, double to, Paint paint) {
		super(chart, orientation);
		this.from = from;
		this.to = to;
		this.paint = paint;
	}

	@Override
	public void draw(Graphics g) {
		Chart chart = getChart();
		if (!isVisible())
			return;
		Rectangle band;
		if (getOrientation() == Orientation.horizontal) {
			int y1 = chart.calculatePixelPoint(new Point2D.Double(0, from)).y;
			int y2 = chart.calculatePixelPoint(new Point2D.Double(0, to)).y;
			band = new Rectangle(chart.getXStart(), Math.min(y1, y2), chart.getXEnd() - chart.getXStart(), Math.abs(y2 - y1));
		}
		else {
			int x1 = chart.calculatePixelPoint(new Point2D.Double(from, 0)).x;
			int x2 = chart.calculatePixelPoint(new Point2D.Double(to, 0)).x;
			band = new Rectangle(Math.min(x1, x2), chart.getYEnd(), Math.abs(x2 - x1), chart.getYStart() - chart.getYEnd());
		}
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setPaint(paint);
		g2d.fill(band);
		// The label sits inside the band.
		int ascent = g2d.getFontMetrics(getLabelFont() != null ? getLabelFont() : g2d.getFont()).getAscent();
		paintLabel(g2d, new Rectangle(band.x, band.y + ascent + 6, band.width, band.height - ascent - 6));
		g2d.dispose();
	}
}
