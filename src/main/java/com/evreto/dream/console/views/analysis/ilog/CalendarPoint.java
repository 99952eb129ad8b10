package com.evreto.dream.console.views.analysis.ilog;

import com.jidesoft.chart.model.ChartPointND;
import com.jidesoft.chart.model.Highlight;

/**
 * A corner of a calendar bar, carrying the highlight whose style the bar is painted with.
 */
public class CalendarPoint extends ChartPointND {
	private Highlight extraHighlight;

	public CalendarPoint(double[] values, Highlight extraHighlight) {
		super(values);
		this.extraHighlight = extraHighlight;
	}

	public Highlight getExtraHighlight() {
		return extraHighlight;
	}
}
