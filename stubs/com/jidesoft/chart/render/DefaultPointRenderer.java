// Stand-in for DefaultPointRenderer of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.Highlightable;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a point as the shape of its style, in the style's point colour and size, centred on its
 * pixel. A highlighted point is drawn in the chart's style for its highlight.
 */
public class DefaultPointRenderer extends AbstractRenderer {

	/** The style the point is drawn in. */
	protected ChartStyle styleFor(Chart chart, ChartModel model, Chartable point) {
		if (point instanceof Highlightable && ((Highlightable) point).getHighlight() != null) {
			ChartStyle style = chart.getHighlightStyle(((Highlightable) point).getHighlight());
			if (style != null)
				return style;
		}
		return chart.getStyle(model);
	}

	/** The shape of the point at (x, y). */
	protected Shape shapeFor(Chart chart, ChartModel model, Chartable point, ChartStyle style, int x, int y) {
		double r = style.getPointSize() / 2.0;
		if (style.getPointShape() == PointShape.SQUARE)
			return new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
		if (style.getPointShape() == PointShape.DIAMOND) {
			Path2D.Double d = new Path2D.Double();
			d.moveTo(x, y - r);
			d.lineTo(x + r, y);
			d.lineTo(x, y + r);
			d.lineTo(x - r, y);
			d.closePath();
			return d;
		}
		return new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
	}

	public Shape renderPoint(Graphics g, Chart chart, ChartModel model, Chartable point, boolean isSelected, boolean hasRollover,
			boolean hasFocus, int x, int y) {
		ChartStyle style = styleFor(chart, model, point);
		Shape shape = shapeFor(chart, model, point, style, x, y);
		Graphics2D g2d = (Graphics2D) g;
		Color color = style.getPointColor();
		g2d.setColor(color);
		g2d.fill(shape);
		if (isAlwaysShowOutlines() || isSelected) {
			g2d.setColor(getOutlineColor() != null ? getOutlineColor() : color.darker());
			g2d.setStroke(new BasicStroke(getOutlineWidth()));
			g2d.draw(shape);
		}
		return shape;
	}
}
