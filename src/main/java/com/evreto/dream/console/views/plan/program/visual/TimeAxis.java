/*
 * Maps times within a TimeRange onto a horizontal span. The constructor derives a
 * milliseconds-per-unit scale from the bounds width, and getPosition divides by it. Tick dates and
 * the date formats for labels and tooltips are held for the code that draws the axis.
 */
package com.evreto.dream.console.views.plan.program.visual;

import com.jidesoft.range.TimeRange;
import com.evreto.dream.console.views.analysis.AnalysisHelper;

import edu.umd.cs.piccolo.util.PBounds;

import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

public class TimeAxis {
	private Set<Date> ticks;
	private TimeRange timeRange;
	private float axisScale;
	private DateFormat tickLabelFormat = AnalysisHelper.getDateFormat("HH:mm");
	private DateFormat tickToolTipFormat =
			AnalysisHelper.getDateFormat("EEE, d MMM yyyy HH:mm:ss Z");

	public TimeAxis(TimeRange timeRange, PBounds bounds) {
		this.timeRange = timeRange;
		// timeRange must be assigned first, because the scale is computed from it.
		axisScale = getAxisScaleForBounds(bounds);
	}

	/**
	 * maps a time to its position on the axis
	 * 
	 * @param date
	 * @return the offset from the start of the scale range
	 */
	public float getPosition(Date date) {
		// Example: a one-hour range over 600 units gives 6000 ms per unit, so a time 30 minutes
		// after the start lands at 300.
		return (date.getTime() - getScaleRange().lower().getTime()) / axisScale;
	}

	public float getAxisScaleForBounds(PBounds bounds) {
		// A zero-length range would give a scale of 0 and division by zero in getPosition, so 1 is
		// used instead.
		if (getScaleRange().lower().getTime() == getScaleRange().upper().getTime()) {
			return 1f;
		}
		// Range length in milliseconds divided by the width gives milliseconds per unit of width.
		return (float) ((getScaleRange().upper().getTime() - getScaleRange().lower().getTime()) / bounds.width);
	}

	public Set<Date> getTicks() {
		return ticks;
	}

	public void setTicks(Set<Date> ticks) {
		this.ticks = ticks;
	}

	public TimeRange getScaleRange() {
		return timeRange;
	}

	public float getAxisScale() {
		return axisScale;
	}

	public DateFormat getTickLabelFormat() {
		return tickLabelFormat;
	}

	public void setTickLabelFormat(DateFormat tickLabelFormat) {
		this.tickLabelFormat = tickLabelFormat;
	}

	public DateFormat getTickToolTipFormat() {
		return tickToolTipFormat;
	}

	public void setTickToolTipFormat(DateFormat tickToolTipFormat) {
		this.tickToolTipFormat = tickToolTipFormat;
	}

}
