// Stand-in for PointDescriptor of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;

/** A point of a chart and the model it belongs to. */
public class PointDescriptor {

	private final ChartModel model;
	private final Chartable chartable;

	public PointDescriptor(ChartModel model, Chartable chartable) {
		this.model = model;
		this.chartable = chartable;
	}

	public ChartModel getModel() {
		return model;
	}

	public Chartable getChartable() {
		return chartable;
	}
}
