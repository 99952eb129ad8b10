// Stand-in for Axis of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.model.IdentityTransform;
import com.jidesoft.chart.model.InvertibleTransform;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;

/**
 * An axis of a chart: the range of user values it shows, an optional transform of those values
 * (e.g. log), the tick calculator, and how it is drawn (visible, ticks, label, label width,
 * side of the plot).
 */
public class Axis {

	private Range<?> range;
	private InvertibleTransform<Double> transform = new IdentityTransform();
	@SuppressWarnings("rawtypes")
	private TickCalculator tickCalculator = new DefaultNumericTickCalculator();
	private AutoPositionedLabel label;
	private boolean labelVisible = true, ticksVisible = true, visible = true;
	private int labelWidth;
	private AxisPlacement placement = AxisPlacement.LEADING;

	public Axis() {
		this(new NumericRange(0, 1));
	}

	public Axis(double min, double max) {
		this(new NumericRange(min, max));
	}

	public Axis(Range<?> range) {
		this.range = range;
	}

	public Range<?> getRange() {
		return range;
	}

	public void setRange(Range<?> range) {
		this.range = range;
	}

	/** @param animate ignored: this chart always moves to the new range at once */
	public void setRange(Range<?> range, boolean animate) {
		setRange(range);
	}

	/** Shows from min to max, in a range of the kind the axis has. */
	public void setRange(double min, double max) {
		if (range instanceof TimeRange) {
			TimeRange r = new TimeRange((long) min, (long) max);
			r.setTimeZone(((TimeRange) range).getTimeZone());
			setRange(r);
		}
		else if (range instanceof CategoryRange) {
			CategoryRange<?> r = new CategoryRange<Object>(cast(range));
			r.setMinimum(min);
			r.setMaximum(max);
			setRange(r);
		}
		else {
			setRange(new NumericRange(min, max));
		}
	}

	@SuppressWarnings("unchecked")
	private static CategoryRange<Object> cast(Range<?> range) {
		return (CategoryRange<Object>) range;
	}

	/** The range as drawn: the range itself, or its ends transformed. */
	public Range<?> getOutputRange() {
		if (transform instanceof IdentityTransform)
			return range;
		return new NumericRange(transform.transform(range.minimum()), transform.transform(range.maximum()));
	}

	public void setAxisTransform(InvertibleTransform<Double> transform) {
		this.transform = transform;
	}

	public InvertibleTransform<Double> getAxisTransform() {
		return transform;
	}

	@SuppressWarnings("rawtypes")
	public TickCalculator getTickCalculator() {
		return tickCalculator;
	}

	@SuppressWarnings("rawtypes")
	public void setTickCalculator(TickCalculator tickCalculator) {
		this.tickCalculator = tickCalculator;
	}

	@SuppressWarnings("unchecked")
	public Tick[] getTicks() {
		return tickCalculator == null || range == null ? new Tick[0] : tickCalculator.calculateTicks(range);
	}

	public AutoPositionedLabel getLabel() {
		return label;
	}

	public void setLabel(AutoPositionedLabel label) {
		this.label = label;
	}

	public void setLabel(String label) {
		setLabel(label == null ? null : new AutoPositionedLabel(label));
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	/** The width kept for the tick labels of a vertical axis; 0 to measure them. */
	public int getLabelWidth() {
		return labelWidth;
	}

	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	public boolean isTicksVisible() {
		return ticksVisible;
	}

	public void setTicksVisible(boolean ticksVisible) {
		this.ticksVisible = ticksVisible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The side the axis belongs on. The chart draws its primary y axis on the leading side and
	 * the other y axes on the trailing side.
	 */
	public void setPlacement(AxisPlacement placement) {
		this.placement = placement;
	}
}
