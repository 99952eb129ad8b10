// Stand-in for DefaultLineRenderer of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * Draws the line of a model through its points' pixels, in the style's line colour and stroke,
 * and fills the area between it and zero with the style's line fill, if any.
 */
public class DefaultLineRenderer extends AbstractRenderer {

	private final Chart chart;

	public DefaultLineRenderer(Chart chart) {
		this.chart = chart;
	}

	public Chart getChart() {
		return chart;
	}

	/** The path through the points; a subclass may bend it. */
	protected Path2D createPath(double[] xPoints, double[] yPoints) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < xPoints.length; i++) {
			if (i == 0)
				path.moveTo(xPoints[i], yPoints[i]);
			else
				path.lineTo(xPoints[i], yPoints[i]);
		}
		return path;
	}

	public Shape renderLine(Graphics2D g2d, ChartModel m, double[] xPoints, double[] yPoints, ChartStyle style) {
		if (xPoints.length == 0)
			return null;
		Path2D path = createPath(xPoints, yPoints);
		if (m instanceof DefaultChartModel && ((DefaultChartModel) m).isCyclical())
			path.lineTo(xPoints[0], yPoints[0]);
		Graphics2D g = (Graphics2D) g2d.create();
		if (style.getLineFill() != null) {
			double zero = chart.calculatePixelPoint2D(new Point2D.Double(0, 0), chart.getTransformForModel(m)).getY();
			zero = Math.max(chart.getYEnd(), Math.min(chart.getYStart(), zero));
			Path2D area = createPath(xPoints, yPoints);
			area.lineTo(xPoints[xPoints.length - 1], zero);
			area.lineTo(xPoints[0], zero);
			area.closePath();
			g.setPaint(style.getLineFill());
			g.fill(area);
		}
		g.setColor(style.getLineColor());
		g.setStroke(style.getLineStroke());
		g.draw(path);
		g.dispose();
		return path;
	}
}
