// Stand-in for LineMarker of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

/** A line across the plot at a value of the y axis (horizontal) or of the x axis (vertical). */
public class LineMarker extends ChartMarker {

	private final double position;
	private Color color;
	private Stroke stroke = new BasicStroke(1);

	public LineMarker(Chart chart, Orientation orientation, double position, Color color) {
		super(chart, orientation);
		this.position = position;
		this.color = color;
	}

	public double getPosition() {
		return position;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	@Override
	public void draw(Graphics g) {
		Chart chart = getChart();
		if (!isVisible() || Double.isNaN(position))
			return;
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setStroke(stroke);
		g2d.setColor(color);
		Rectangle area;
		if (getOrientation() == Orientation.horizontal) {
			int y = chart.calculatePixelPoint(new Point2D.Double(0, position)).y;
			g2d.drawLine(chart.getXStart(), y, chart.getXEnd(), y);
			area = new Rectangle(chart.getXStart(), y, chart.getXEnd() - chart.getXStart(), 0);
		}
		else {
			Point p = chart.calculatePixelPoint(new Point2D.Double(position, 0));
			g2d.drawLine(p.x, chart.getYEnd(), p.x, chart.getYStart());
			// The label of a vertical line sits beside its top end.
			area = new Rectangle(p.x, chart.getYEnd() + g2d.getFontMetrics().getHeight() + 4, 0, 0);
		}
		paintLabel(g2d, area);
		g2d.dispose();
	}
}
