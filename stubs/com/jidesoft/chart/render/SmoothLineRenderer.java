// Stand-in for SmoothLineRenderer of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;

import java.awt.geom.Path2D;

/**
 * Draws the line as curves through the points; the smoothness (0 to 1) sets how far the curves
 * bend, 0 giving straight segments.
 */
public class SmoothLineRenderer extends DefaultLineRenderer {

	private double smoothness = 0.5;

	public SmoothLineRenderer(Chart chart) {
		super(chart);
	}

	public void setSmoothness(double smoothness) {
		this.smoothness = smoothness;
	}

	@Override
	protected Path2D createPath(double[] x, double[] y) {
		if (smoothness <= 0 || x.length < 3)
			return super.createPath(x, y);
		// Each segment is a cubic curve whose control points follow the neighbouring points.
		Path2D.Double path = new Path2D.Double();
		path.moveTo(x[0], y[0]);
		double k = smoothness / 3;
		for (int i = 0; i + 1 < x.length; i++) {
			int p = Math.max(0, i - 1), n = Math.min(x.length - 1, i + 2);
			path.curveTo(x[i] + (x[i + 1] - x[p]) * k, y[i] + (y[i + 1] - y[p]) * k,
					x[i + 1] - (x[n] - x[i]) * k, y[i + 1] - (y[n] - y[i]) * k, x[i + 1], y[i + 1]);
		}
		return path;
	}
}
