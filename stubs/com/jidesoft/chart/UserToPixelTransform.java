// Stand-in for UserToPixelTransform of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.model.InvertibleTransform;
import com.jidesoft.range.Range;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Maps user points on an x and a y axis to the pixels of a plot area and back: each value goes
 * through its axis transform, then linearly onto the plot (y growing upwards).
 */
public class UserToPixelTransform {

	private final Axis xAxis, yAxis;
	private final AffineTransform affine;

	public UserToPixelTransform(Axis xAxis, Axis yAxis, Rectangle plot) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		Range<?> xr = xAxis.getOutputRange(), yr = yAxis.getOutputRange();
		double sx = plot.width / (xr.maximum() - xr.minimum());
		double sy = plot.height / (yr.maximum() - yr.minimum());
		affine = new AffineTransform(sx, 0, 0, -sy, plot.x - xr.minimum() * sx, plot.y + plot.height + yr.minimum() * sy);
	}

	/** The linear part, from transformed user values to pixels. */
	public AffineTransform getAffineTransform() {
		return affine;
	}

	public Point2D userToPixel(Point2D user) {
		Point2D t = new Point2D.Double(forward(xAxis.getAxisTransform(), user.getX()), forward(yAxis.getAxisTransform(), user.getY()));
		return affine.transform(t, null);
	}

	public Point2D pixelToUser(Point2D pixel) {
		try {
			Point2D t = affine.inverseTransform(pixel, null);
			return new Point2D.Double(xAxis.getAxisTransform().inverseTransform(t.getX()), yAxis.getAxisTransform().inverseTransform(t.getY()));
		}
		catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	private static double forward(InvertibleTransform<Double> transform, double value) {
		return Double.isNaN(value) ? Double.NaN : transform.transform(value);
	}
}
