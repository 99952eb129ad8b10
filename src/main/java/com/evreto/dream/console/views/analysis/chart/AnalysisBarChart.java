/*
 * Draws consumption as grouped bars over a category x axis, one category for each rate-sized slice
 * of the selected time range. buildXRange creates the slices as Step objects, and resetXAxis hands
 * them to both the x axis and the panner. Changing the range, rate or compared date refreshes the
 * axis and the title. BarTickCalculator labels the visible categories with start times, and
 * panning and zooming broadcast the visible x range on Topics.ANALYSIS_CHART_ZOOM. Tooltips find
 * the bar under the cursor, add one range header, then add one value line for each model on the
 * same side of the comparison.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.jidesoft.chart.IntervalMarker;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.CategoryAxis;
import com.jidesoft.chart.axis.DefaultCategoryTickCalculator;
import com.jidesoft.chart.axis.DefaultTimeTickCalculator;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.event.ChartSelectionEvent;
import com.jidesoft.chart.event.MouseWheelZoomer;
import com.jidesoft.chart.event.PanEvent;
import com.jidesoft.chart.event.PanListener;
import com.jidesoft.chart.event.PointDescriptor;
import com.jidesoft.chart.event.RectangleSelectionEvent;
import com.jidesoft.chart.event.ZoomListener;
import com.jidesoft.chart.event.ZoomLocation;
import com.jidesoft.chart.model.ChartCategory;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.render.AbstractRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Rate;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.AnalysisSettings;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.analysis.ChartColors;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class AnalysisBarChart extends AnalysisChart {

	/**
	 * Date pattern passed to AnalysisHelper.deviceTime2string for the start and end times in the
	 * range tooltip.
	 */
	private static final String DTF ="DD-MM-YY hh:mm";

	/**
	 * Paired with a style that has all drawing switched off, so points carrying this highlight are
	 * not drawn.
	 */
	private final Highlight discontinuity = new Highlight("discontinuity");
	private final ChartStyle discontinuousStyle = new ChartStyle().withNothing();
	
	private Logger log = Logger.getLogger(getClass().getName());
	private Localizer i18n = Context.getLocalizer();

	/**
	 * Its step length slices the time range into categories, and it is also passed to i18n.denum
	 * for the title.
	 */
	private Rate rate;
	/**
	 * When set, each Step also carries its slice shifted by comparedDate minus the range start.
	 * That shift is applied only when buildXRange runs again, not by setComparedDate itself.
	 */
	private Date comparedDate;
	private boolean isWater;
	private ChartColors colors = new ChartColors();
	
	/**
	 * One category per time slice; resetXAxis installs it as both the x axis range and the panner
	 * limits.
	 */
	private CategoryRange<Step> categoryRange;

	/**
	 * rate must be assigned before buildXRange, because buildXRange reads rate.getStep().
	 */
	public AnalysisBarChart(TimeRange range, AnalysisType type, Rate rate, boolean isWater) {
		super(range, type);

		this.rate = rate;
		this.isWater = isWater;

		this.categoryRange = buildXRange();
	}

	@Override
	public void initialize() {
		super.initialize();

		// Bars of all models at one category are drawn together in one group.
		setBarsGrouped(true);
		setBarGap(-1);
		setBarGroupGap(1);
		
		{
			// The cast assumes the bar renderer is an AbstractRenderer; every bar gets a 1-pixel
			// outline, even when it has no fill.
			AbstractRenderer barRenderer = (AbstractRenderer)getBarRenderer();
			barRenderer.setAlwaysShowOutlines(true);
			barRenderer.setOutlineWidth(1.0f);
		}
		
		setHighlightStyle(discontinuity, discontinuousStyle);
		// Re-applies the current range now that the axes and panner exist, so the steps, axis
		// limits, panner limits and title are all rebuilt.
		setSelectedTimeRange(getSelectedTimeRange());
	}
	
	/**
	 * The rate is stored first because setSelectedTimeRange rebuilds the steps from it.
	 */
	public void updateRangeAndRate(Rate rate, TimeRange range) {
		this.rate = rate;
		
		setSelectedTimeRange(range);
	}

	@Override
	public void setSelectedTimeRange(TimeRange t) {
		timeRange = new TimeRange(t);
		// The steps must be rebuilt before resetXAxis, which reads categoryRange.
		this.categoryRange = buildXRange();

		resetXAxis();
		updateTitle();
	}
	
	@Override
	public void rebuildTitle() {
		updateTitle();
	}

	public void setComparedDate(Date comparedDate) {
		this.comparedDate = comparedDate;
		
		// Resets the axis to the existing steps; it does not rebuild them.
		resetXAxis();
		updateTitle();
	}
	
	/**
	 * Returns the axis range, which resetXAxis sets to categoryRange; callers cast it to
	 * CategoryRange<Step>.
	 */
	public Range<?> getCategoryRange() {
		return getXAxis().getRange();
	}
	
	public void setCategoryRange(CategoryRange<Step> categoryRange) {
		this.categoryRange = categoryRange;
		resetXAxis();
	}
	
	@Override
	public void resetXAxis() {
		getXAxis().setRange(this.categoryRange);
		// Using the same range for the panner limits keeps dragging within the existing steps.
		panner.setXLimits(this.categoryRange);
	}

	@Override
	public void rescaleYAsix() {
		// With no models the y axis is left as it is.
		List<AnalysisModel> models = getChartObjectModels();
		if (models.size() == 0)
			return;

		NumericRange modelRange = AnalysisHelper.getModelsRange(models);

		// All values are zero - show a small fixed range
		if (modelRange.getMin() == modelRange.getMax() && modelRange.getMin() == 0) {
			getYAxis().setRange(new NumericRange(0, 0.1), false);
			return;
		}

		// The top is the model maximum plus a padding in pixels converted to data units, e.g. max
		// 50, padding 10, pixel size 0.2 gives 0..52. The bottom is always 0.
		double pixelSize = AnalysisHelper.getDesiredPixelSize(this, new NumericRange(0, modelRange.getMax()));
		NumericRange yRange = new NumericRange(0, modelRange.getMax() + AnalysisSettings.CHART_Y_AXIS_PADDING_TOP * pixelSize);
		getYAxis().setRange(yRange, false);
	}

	public void setPerArea(boolean perArea) {
		// Every model is cast to ConsumptionModel. The axis is then refit and the title rebuilt,
		// because the units and title key depend on per-area mode.
		for (AnalysisModel model : getChartObjectModels()) {
			ConsumptionModel m = (ConsumptionModel) model;
			m.setPerArea(perArea);
		}

		fitAll();
		updateTitle();
	}

	@Override
	protected void updateTitle() {
		String title = null;

		// Without a title yet, or with no models, the title is just the time span, e.g. "start  -
		// end".
		if ((getTitle() == null) || (getChartObjectModels().size() == 0)) {
			title = AnalysisHelper.deviceTime2string((long) timeRange.minimum()) + "  -  " + AnalysisHelper.deviceTime2string((long) timeRange.maximum());
		}
		else {
			StringBuilder sb = new StringBuilder();
			for (AnalysisModel m : getChartObjectModels()) {
				ConsumptionModel model = (ConsumptionModel)m;
				// Compared models are skipped so the title names a primary model.
				if (model.isCompared()) {
					continue;
				}
				
				if (!sb.toString().isEmpty()) {
					sb.append(",");
				}
				
				ID droppedObjectID = model.getDroppedObjectID();
				if (droppedObjectID != null) {
					// A model with a dropped object is shown with that object's display id,
					// coloured with the object's color.
					sb.append(String.format("<font color=%s>%s</font>", AnalysisHelper.getSensorColorString(colors.getColor(droppedObjectID)), Helper.id2dispay(droppedObjectID, true)));
				}
				else {
					sb.append(String.format("<font color=%s>%s</font>", getSensorColorString(model), model.getModelName()));
				}

				// Stops after the first non-compared model, so the title names one model.
				break;
			}

			String favItemTitle;
			if ((getActiveFavoriteItem() == null) || (getActiveFavoriteItem().isEmpty())) {
				favItemTitle = "";
			}
			else {
				favItemTitle = String.format("<i>%s:</i>", getActiveFavoriteItem());				
			}
			
			// The key depends on water versus fertilizer and gets a "PerArea" suffix when the
			// first model is per area. Its template takes the favourite prefix, the rate name and
			// the coloured model name.
			String titleKey = isWater ? "AnalysisBarChart.title.water" : "AnalysisBarChart.title.fertilizer"; 
			if (isPerArea()) {
				titleKey = titleKey + "PerArea";
			}
			
			title = String.format(i18n.getString(titleKey), favItemTitle, i18n.denum(rate), sb.toString());
		}

		TitleLabel titleLabel = new TitleLabel(title);
		titleLabel.setFont(AnalysisSettings.TITLE_FONT);
		setTitle(titleLabel);

		// The title and the y axis label depend on the same models, so they are refreshed
		// together.
		setAxisLabel();
	}

	@Override
	public void clearChart() {
		// Container ids are collected before removeModels, since the models are gone afterwards.
		// countable, when set, is told to discount them.
		List<ID> ids = Lists.newArrayList();
		for (AnalysisModel model : getChartObjectModels()) {
			ids.add(((ConsumptionModel)model).getContainerObjectId());
		}

		if (countable != null) {
			countable.discount(ids);
		}

		removeModels();
		removeCompareMarkers();
	}

	/**
	 * Left empty, so removing a single model has no effect; clearChart removes them all.
	 */
	@Override
	public void removeAnalysisModel(AnalysisModel model) {
	}

	@SuppressWarnings("unchecked")
	public Category<Step> getCategoryStep(double realPosition) {
		// Treats category positions as one-based: 3.4 rounds to 3, which gives index 2. Any
		// position outside the list returns null.
		int position = (int)Math.round(realPosition) - 1;
		CategoryRange<Step> range = (CategoryRange<Step>)getCategoryRange();
		if (position < 0 || position >= range.getCategoryValues().size()) {
			return null;
		}
		
		return range.getCategoryValues().get(position);
	}
	
	public PointDescriptor containingBarExtended(Point p){
		
		// A null result means the cursor maps to no data point, so no bar is returned.
		Point2D realPoint = calculateUserPoint(p);
		if (realPoint == null) {
			return null;
		}
		// Projects the cursor onto the y=0 baseline and then one pixel above it. Hovering anywhere
		// in a column therefore hits its bar, however short the bar is.
		realPoint.setLocation(realPoint.getX(), 0);
		Point barBase = (calculatePixelPoint(realPoint));
		barBase.setLocation(barBase.x, barBase.y - 1);
		
		return containingBar(barBase);
		
	}

	@Override
	protected void setupAxes() {
		// The category axis labels its ticks through BarTickCalculator and shows no axis title.
		Axis xAxis = new CategoryAxis();
		xAxis.setTickCalculator(new BarTickCalculator<Step>());
		xAxis.setLabelVisible(false);
		setXAxis(xAxis);

		// Starts at 0..100 until rescaleYAsix sets the range from the data.
		NumericAxis yAxis = new NumericAxis(new NumericRange(0, 100));
		yAxis.setLabelVisible(false);
		// Up to three decimals with no grouping, e.g. 1234.5678 is shown as 1234.568.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);
		yAxis.setNumberFormat(numberFormat);
		
		setYAxis(yAxis);		
		yAxis.setLabelWidth(AnalysisSettings.BAR_CHART_Y_AXIS_LABEL_WIDTH);
	}

	@Override
	protected void setupPanner() {
		panner = new AnalysisChartMouseDragPanner(this, true, false);
		// These limits are replaced by the category range the next time resetXAxis runs.
		panner.setXLimits(timeRange);
		addMouseListener(panner);
		addMouseMotionListener(panner);

		panner.addPanListener(new PanListener() {
			@Override
			public void panChanged(PanEvent e) {
				// Each pan broadcasts the visible x range so listeners on the zoom topic can
				// follow this chart.
				Range<?> currentXRange = getXAxis().getOutputRange();
				BusEvents.pulse(Topics.ANALYSIS_CHART_ZOOM, new ChartZoomEvent(currentXRange, AnalysisBarChart.this));
			}
		});
	}

	@Override
	protected void setupZoomer() {
		// Zooms only along x, centred on the mouse cursor, and broadcasts the new range on every
		// change.
		MouseWheelZoomer zoomer = new MouseWheelZoomer(this, true, false);
		zoomer.setZoomLocation(ZoomLocation.MOUSE_CURSOR);
		zoomer.addZoomListener(new ZoomListener() {		
			@Override
			public void zoomChanged(ChartSelectionEvent e) {
				Range<?> currentXRange = getXAxis().getOutputRange();
				BusEvents.pulse(Topics.ANALYSIS_CHART_ZOOM, new ChartZoomEvent(currentXRange, AnalysisBarChart.this));
			}
		});
		addMouseWheelListener(zoomer);
		addMouseMotionListener(zoomer);

		AnalysisChartRubberBandZoomer rubberBand = new AnalysisChartRubberBandZoomer(this);
		addDrawable(rubberBand);
		addMouseListener(rubberBand);
		addMouseMotionListener(rubberBand);
		rubberBand.addZoomListener(new ZoomListener() {
			@Override
			public void zoomChanged(ChartSelectionEvent e) {
				// Only rectangle selections are handled; other selection events are ignored.
				if (!(e instanceof RectangleSelectionEvent))
					return;

				Rectangle selection = (Rectangle) e.getLocation();

				Point topLeft = selection.getLocation();
				Point bottomRight = new Point(topLeft.x + selection.width, topLeft.y + selection.height);

				assert (bottomRight.x >= topLeft.x);

				Point2D rp1 = calculateUserPoint(topLeft);
				Point2D rp2 = calculateUserPoint(bottomRight);

				// If either corner falls outside the plot, no zoom is applied.
				if (rp1 == null || rp2 == null)
					return;

				// Writes the selected x extent into the axis's own output range object before
				// broadcasting it.
				CategoryRange<?> currentXRange = (CategoryRange<?>) getXAxis().getOutputRange();
				currentXRange.setMinimum(rp1.getX());
				currentXRange.setMaximum(rp2.getX());

				BusEvents.pulse(Topics.ANALYSIS_CHART_ZOOM, new ChartZoomEvent(currentXRange, AnalysisBarChart.this));
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private CategoryRange<Step> buildXRange() {
		long maxTime = (long) timeRange.maximum();
		long minTime = (long) timeRange.minimum();
		long step = rate.getStep();

		CategoryRange<Step> range = new CategoryRange();
		ChartCategory<Step> s = null;

		if (comparedDate != null) {		
			// If comparedDate is one day after the range start, the slice 0-4h also carries
			// 24h-28h.
			long offset = comparedDate.getTime() - minTime;
			for (long t = minTime; t < maxTime; t += step) {
				long value = t + step;
				if (value > maxTime ) {
					value = maxTime;
				}

				Step step1 = new Step(t, value, t + offset, value + offset);
				s = new ChartCategory(step1);
				range.add(s);
			}
		}
		else {
			for (long t = minTime; t < maxTime; t += step) {
				long value = t + step;
				if (value > maxTime) {
					value = maxTime;
				}

				s = new ChartCategory(new Step(t, value));
				range.add(s);
			}
		}

		return range;
	}

	private void setAxisLabel() {
		// The label hides when there are no models; otherwise it follows the first model's
		// per-area mode and units.
		ConsumptionModel model = getFirstModel();
		if (model == null) {
			getYAxis().setLabelVisible(false);
		}
		else {
			getYAxis().setLabelVisible(true);

			String label = String.format(model.isPerArea() ? i18n.getString("AnalysisBarChart.axis.labelPerArea") : i18n.getString("AnalysisBarChart.axis.labelVolume"),
											Helper.getConsumptionsUnits(model.getObjectId(), model.isNPK(), model.isPerArea()));

			getYAxis().setLabel(new AutoPositionedLabel(label));
		}
	}

	@SuppressWarnings("hiding")
	class BarTickCalculator<T> extends DefaultCategoryTickCalculator<T> {

		@SuppressWarnings("unchecked")
		@Override
		public Tick[] calculateTicks(Range<Category<T>> range) {
			// An empty range returns early, so the get calls below always have an element.
			if (range.size() == 0) {
				return new Tick[0];
			}

			List<Tick> ticks = Lists.newArrayList();

			CategoryRange<T> r = (CategoryRange<T>) range;
			List<Category<T>> values = r.getCategoryValues();

			// default
			int rangeMinIdx = 0;
			int rangeMaxIdx = 0;

			if (values.size() > 0) {

				// Minimum
				rangeMinIdx = (int) r.minimum();
				if (rangeMinIdx < 0) {
					rangeMinIdx = 0;
				} else if (rangeMinIdx >= values.size()) {
					rangeMinIdx = values.size() - 1;
				}

				// Maximum
				rangeMaxIdx = (int) r.maximum();
				if (rangeMaxIdx < 0) {
					rangeMaxIdx = 0;
				} else if (rangeMaxIdx >= values.size()) {
					rangeMaxIdx = values.size() - 1;
				}
			}

			ChartCategory<Step> firstStep = (ChartCategory<Step>) values.get(rangeMinIdx);
			ChartCategory<Step> lastStep = (ChartCategory<Step>) values.get(rangeMaxIdx);

			// Measured over the whole selected time range, not just the visible part.
			double rangeDiffSec = Math.abs(timeRange.maximum() - timeRange.minimum()) / 1000.0;

			// Dynamic label settings
			DefaultTimeTickCalculator timeTickCals = new DefaultTimeTickCalculator();
			Tick[] timeTicks = timeTickCals.calculateTicks(timeRange);

			int increment = 1;
			if (timeTicks.length > 0) {
				int doubleStep = 1;
				// For example, 48 visible categories with 8 time ticks label every sixth category;
				// a result below one becomes one.
				increment = (rangeMaxIdx - rangeMinIdx) / (timeTicks.length * doubleStep);
				if (increment == 0)
					increment = 1;
			}

			DateFormat dateFormat = AnalysisHelper.getDateFormat("HH:mm:ss");
			// The span picks the label format, e.g. two days uses "dd-MM HH:mm" and half a year
			// uses "MMM-yy".
			if (rangeDiffSec < 1) {
				log.debug("rangeDiffSec < 1.0");
			}
			// LESS THAN 3 MINUTES
			else if (rangeDiffSec >= 1.0 && rangeDiffSec <= 3 * 60.0) {
				dateFormat = AnalysisHelper.getDateFormat("HH:mm:ss");
			}
			// LESS THAN 1 Hour
			else if (rangeDiffSec > (3 * 60.0) && rangeDiffSec <= (60 * 60.0)) {
				dateFormat = AnalysisHelper.getDateFormat("HH:mm");
			}
			// LESS THAN 24 Hours
			else if (rangeDiffSec > (60 * 60.0) && rangeDiffSec <= (24 * 60 * 60.0)) {
				dateFormat = AnalysisHelper.getDateFormat("HH:mm");
			}
			// LESS THAN 3 DAYS
			else if (rangeDiffSec > (24 * 60 * 60.0) && rangeDiffSec <= (3 * 24 * 60 * 60.0)) {
				dateFormat = AnalysisHelper.getDateFormat("dd-MM HH:mm");
			}
			else {
				dateFormat = AnalysisHelper.getDateFormat("dd-MMM");

				double rangeDiffDays = rangeDiffSec / 86400.0;
				if (rangeDiffDays <= 100) {
					// LESS THAN 100 Days
					dateFormat = AnalysisHelper.getDateFormat("dd-MMM");
				}
				else if (rangeDiffDays <= 365.25) {
					// LESS THAN 1 Year
					dateFormat = AnalysisHelper.getDateFormat("MMM-yy");
				}
				else if (rangeDiffDays <= 1095.75) {
					// LESS THAN 3 Years
					dateFormat = AnalysisHelper.getDateFormat("MMM-yy");
				}
				else if (rangeDiffDays <= 7305) {
					// LESS THAN 20 Years
					dateFormat = AnalysisHelper.getDateFormat("yy");
				}
				else if (rangeDiffDays <= 36525) {
					// Less than 100 years
					dateFormat = AnalysisHelper.getDateFormat("yyyy");
				}
				else {
					// Spans over 36525 days get a single "Out of Range" tick placed between the
					// end times of the first and last visible steps.
					Tick[] emptyTicks = new Tick[1];
					emptyTicks[0] = new Tick((((Step)firstStep.getValue()).getOriginalEnd() + ((Step)lastStep.getValue()).getOriginalEnd()) / 2.0, "Out of Range");
					return emptyTicks;
				}
			}

			// A quarter of the spacing between categories, e.g. 0.25 for positions 1 and 2.
			double size = 0.25;

			if (values.size() > 1) {
				double p0 = values.get(0).position();
				double p1 = values.get(1).position();
				size = (p1 - p0) / 4.0;
			}

			for (int i = rangeMinIdx; i <= rangeMaxIdx; i += increment) {
				Category<T> c = values.get(i);
				ChartCategory<Step> s = (ChartCategory<Step>) c;

				if (!s.getValue().hasCompared()) {
					ticks.add(new Tick(c.position(), dateFormat.format(s.getValue().getOriginalStart())));
				}
				else {
					Tick t = null;
					// A compared category gets unlabelled side ticks at plus and minus size around
					// a labelled major tick, e.g. 2.75, 3 and 3.25.
					t = new Tick(c.position() - size, false);
					ticks.add(t);
					t = new Tick(c.position(), dateFormat.format(s.getValue().getOriginalStart()));
					t.setMajor(true);
					ticks.add(t);
					t = new Tick(c.position() + size, false);
					ticks.add(t);
				}
			}
			return ticks.toArray(new Tick[ticks.size()]);
		}

		/**
		 * Absolute difference in milliseconds between the two calendars.
		 */
		long millisDiff(Calendar c1, Calendar c2) {
			long time1 = c1.getTimeInMillis();
			long time2 = c2.getTimeInMillis();
			return Math.abs(time1 - time2);
		}
	}

	public void addMakers(boolean includeCompare) {
		// Old markers are removed first so calls do not stack bands.
		removeCompareMarkers();

		if (includeCompare) {
			CategoryRange<Step> range = (CategoryRange<Step>) getCategoryRange();

			List<Double> list = Lists.newArrayList();
			// Each category gets a band of width 0.5 ending at its position, e.g. 2.5 to 3.
			for (Iterator iterator = range.iterator(); iterator.hasNext();) {
				Category<Step> c = (Category<Step>) iterator.next();
				list.add(c.position());
			}

			addMarkers(list, 0.5);
		}
		else {
			List<Category<Step>> cc = ((CategoryRange<Step>) getCategoryRange()).getCategoryValues();

			List<Double> list = Lists.newArrayList();
			// Every other category starting at index 0 gets a band one unit wide centred on it,
			// e.g. position 1 gives 0.5 to 1.5.
			for (int idx = 0; idx < cc.size(); idx += 2) {
				Category<Step> c = cc.get(idx);
				list.add(c.position() + 0.5);
			}

			addMarkers(list, 1.0);
		}
	}

	public void removeCompareMarkers() {
		// Removes every IntervalMarker drawable on the chart, whatever added it.
		for (IntervalMarker m : this.<IntervalMarker>getChartDrawables(IntervalMarker.class)) {
			removeDrawable(m);
		}
	}

	public boolean isWater() {
		return isWater;
	}

	private void addMarkers(List<Double> range, double size) {
		// Translucent light-blue gradient running down 500 pixels; each marker spans from step
		// minus size to step.
		Paint paint = new GradientPaint(0, 0, new Color(180, 180, 255, 30), 0, 500, new Color(200, 200, 255, 30));
		for (double step : range) {
			IntervalMarker marker = new IntervalMarker(this, Orientation.vertical, step - size, step, paint);
			addDrawable(marker);
		}
	}

	/**
	 * Returns the first model in iteration order, or null when there are none.
	 */
	private ConsumptionModel getFirstModel() {
		for (AnalysisModel m : getChartObjectModels()) {
			return (ConsumptionModel) m;
		}

		return null;
	}

	/**
	 * Without models the chart counts as not per area.
	 */
	private boolean isPerArea() {
		ConsumptionModel model = getFirstModel();
		return (model == null ? false : model.isPerArea());
	}

	/**
	 * Title label whose drawing is clipped horizontally so a long title stays within its own
	 * extent.
	 */
	class TitleLabel extends AutoPositionedLabel {

		Rectangle2D clip = new Rectangle2D.Double();

		public TitleLabel(String label) {
			super(label);
		}

		@Override
		public void paint(Graphics g, int x, int y, double rotation) {
			// Works on a copy of the graphics and disposes it, so the narrowed clip does not carry
			// over to later painting.
			Graphics2D g2d = (Graphics2D) g.create();
			Rectangle2D chartAreaClip = g2d.getClipBounds();
			// Keeps the height of the current clip and insets the width one pixel on each side
			// between getXStart() and getXEnd().
			clip.setRect(getXStart() + 1, chartAreaClip.getY(), getXEnd() - getXStart() - 2, chartAreaClip.getHeight());
			g2d.setClip(clip);

			super.paint(g2d, x, y, rotation);
			g2d.dispose();
		}
	}

	@Override
	public void createTooltips(Point cursor, List<Tooltip> tooltips) {
		// The range header is added first, so it comes before the value lines.
		addBarChartRange(cursor, tooltips);

		PointDescriptor point = containingBarExtended(cursor);
		if (point != null) {
			Chartable chartable = point.getChartable();
			double realPosition = chartable.getX().position();

			ConsumptionModel consumptionModel = (ConsumptionModel)point.getModel();
			boolean isCompared = consumptionModel.isCompared();

			int position = (int)realPosition - 1;
			@SuppressWarnings("unchecked")
			CategoryRange<Step> range = (CategoryRange<Step>)getCategoryRange();
			// An out-of-range position is only logged; the value lines are still built.
			if (position < 0 || position >= range.getCategoryValues().size()) {
				log.error("Invalid point position");
			}

			for (AnalysisModel m : getChartObjectModels()) {
				ConsumptionModel model = (ConsumptionModel)m;
				// Only models on the same side of the comparison as the hovered bar contribute
				// lines.
				if (model.isCompared() != isCompared) {
					continue;
				}

				//Within same chart if datapoint x value = bar.x then add Value & Volume to tooltip
				for (Chartable ch : model) {
					// Matches on an exact x position, and the break keeps one line per model.
					if (ch.getX().position() == realPosition) {
						String value = String.format("%s %s", FloatConverter.toString(Double.valueOf(ch.getY().position())), Helper.getConsumptionsUnits(model.getObjectId(), model.isNPK(), model.isPerArea()));

						Tooltip tt = Tooltip.makeTooltip(model.getModelName(), 
								value, false, 
								isWater() ? i18n.getString("ChartTrackerHelper.property.category.water") : i18n.getString("ChartTrackerHelper.property.category.fertilizer"), 
								getSensorColorString(model));

						tooltips.add(tt);
						break;
					}
				}
			}
		}
	}
	
	private void addBarChartRange(Point latestCursorPosition, List<Tooltip> tooltips) {
		// A title tooltip already in the list means the range header exists, so none is added.
		for (Tooltip tip : tooltips) {
			if (tip.isTitle()) {
				return;
			}
		}

		PointDescriptor point = containingBarExtended(latestCursorPosition);
		if (point != null) {
			Chartable chartable = point.getChartable();
			double realPosition = chartable.getX().position();
			ConsumptionModel model = (ConsumptionModel) point.getModel();
			Category<Step> step = getCategoryStep(realPosition);

			// Start and end come from the Step, using the compared or the original times according
			// to the hovered model.
			Tooltip tt = Tooltip.makeTooltip(i18n.getString("ChartTrackerHelper.property.range"), 
												String.format("%s - %s", 
													AnalysisHelper.deviceTime2string((long) step.getValue().getStart(model.isCompared()), DTF), 
													AnalysisHelper.deviceTime2string((long) step.getValue().getValue(model.isCompared()), DTF)), 
												false,
												i18n.getString("ChartTrackerHelper.property.category.range"),
												null);
			tt.setTitle(true);
			tooltips.add(tt);
		}
	}

}
