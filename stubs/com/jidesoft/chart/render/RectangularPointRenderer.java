// Stand-in for RectangularPointRenderer of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPointND;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a point as a rectangle centred on it: a point with four values is as wide and high as
 * its values 2 and 3 in user units, any other point is a square of the style's point size.
 */
public class RectangularPointRenderer extends DefaultPointRenderer {

	@Override
	protected Shape shapeFor(Chart chart, ChartModel model, Chartable point, ChartStyle style, int x, int y) {
		if (point instanceof ChartPointND && ((ChartPointND) point).getDimension() >= 4) {
			ChartPointND p = (ChartPointND) point;
			Point2D a = chart.calculatePixelPoint2D(new Point2D.Double(p.get(0).position(), p.get(1).position()), chart.getTransformForModel(model));
			Point2D b = chart.calculatePixelPoint2D(new Point2D.Double(p.get(0).position() + p.get(2).position(), p.get(1).position() + p.get(3).position()), chart.getTransformForModel(model));
			double w = Math.abs(b.getX() - a.getX()), h = Math.abs(b.getY() - a.getY());
			return new Rectangle2D.Double(x - w / 2, y - h / 2, w, h);
		}
		double r = style.getPointSize() / 2.0;
		return new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
	}
}
