// Stand-in for FunctionMap of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.fit;

import com.jidesoft.chart.ChartException;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;

/** Reads a model as a function of x. */
public class FunctionMap {

	/**
	 * The y at x, interpolated on the line between the two points around x (points in ascending x);
	 * NaN where x is outside the points or next to a NaN y.
	 *
	 * @throws ChartException for a point without a position
	 */
	public static double getYApproximately(ChartModel model, double x) {
		for (int i = 0; i + 1 < model.getPointCount(); i++) {
			Chartable a = model.getPoint(i), b = model.getPoint(i + 1);
			if (a.getX() == null || a.getY() == null || b.getX() == null || b.getY() == null)
				throw new ChartException("point without a position in " + model.getName());
			double x1 = a.getX().position(), x2 = b.getX().position();
			if (x >= x1 && x <= x2) {
				double y1 = a.getY().position(), y2 = b.getY().position();
				return x2 == x1 ? y2 : y1 + (y2 - y1) * (x - x1) / (x2 - x1);
			}
		}
		return Double.NaN;
	}
}
