/*
 * Plots analysis models as lines against a time x axis and one or more numeric y axes, with mouse
 * panning, wheel and rubber-band zooming, tooltips, bookmark points, threshold markers and day
 * shading. The constructor only stores the time range and type token; initialize() must run before
 * most other calls, because it subscribes to the event bus and builds the title, axes, zoomers,
 * panner and renderer that later methods use. Every zoom or pan is published as an
 * ANALYSIS_CHART_ZOOM event, and handlePanningEvent applies other charts' ranges to this one, so
 * charts of the same analysis type move together. Adding, replacing, removing or clearing models
 * keeps the optional Countable in step with the plotted object ids.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Drawable;
import com.jidesoft.chart.IntervalMarker;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.TimeAxis;
import com.jidesoft.chart.event.ChartSelectionEvent;
import com.jidesoft.chart.event.PanEvent;
import com.jidesoft.chart.event.PanListener;
import com.jidesoft.chart.event.PointSelection;
import com.jidesoft.chart.event.RectangleSelectionEvent;
import com.jidesoft.chart.event.ZoomListener;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.model.IdentityTransform;
import com.jidesoft.chart.model.InvertibleTransform;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.models.Countable;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.AnalysisSettings;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.analysis.chart.tooltip.TooltipHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.lang.StringUtils;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Chart subclass whose selected time range drives the x axis, the panner limits, the title and the
 * day markers.
 */
public class AnalysisChart extends Chart {

	/**
	 * Read when the chart is built; only the bookmark tooltip category uses it, since updateTitle
	 * fetches its own localizer.
	 */
	protected Localizer i18n = Context.getLocalizer();

	/**
	 * The selected time range. resetXAxis restores the x axis to it and sets the panner limits
	 * from it; padXAxis widens it.
	 */
	protected TimeRange timeRange;
	/**
	 * Set by calculateSelectedModel, together with selectedModel, from the model nearest the
	 * mouse.
	 */
	protected ChartPoint selectedPoint;
	protected DefaultChartModel selectedModel;

	protected boolean useLogScale = false;

	/**
	 * Created in setupPanner, so it stays null until initialize has run; resetXAxis and padXAxis
	 * both dereference it.
	 */
	protected AnalysisChartMouseDragPanner panner;
	protected AnalysisChartCrossHair cross;
	protected AutoPositionedLabel title;

	/**
	 * Optional. When set, each object id is counted when its model is added and discounted when
	 * the model is removed or the chart is cleared.
	 */
	protected Countable<ID> countable;

	/**
	 * Bookmark points carry this highlight; createBookmarkTooltips only builds a tooltip for a
	 * point that has it.
	 */
	private Highlight bookmarkHighlight = new Highlight("bookmarkHighlight");

	/**
	 * Base-10 y transform used when log scale is on. For example, 1000 maps to 3 and is mapped
	 * back by 10^3. Following Math.log10, zero gives negative infinity and negative values give
	 * NaN.
	 */
	class LogTransform implements InvertibleTransform<Double> {
		@Override
		public Double transform(Double pos) {
			return Math.log10(pos);
		}

		@Override
		public Double inverseTransform(Double t) {
			return Math.pow(10.0, t);
		}
	}

	// token used to filter CHART_ZOOM events by analysis type
	private int analysisTypeToken;
	/**
	 * Registered with the sibling charts in addReporter and switched on or off by
	 * activateReporter.
	 */
	private TooltipHandler tooltipHandler = new TooltipHandler();
	private String activeFavoriteItem;
	/**
	 * Replaced as a whole on each addReporter call; getSiblings returns this same list.
	 */
	private List<AnalysisChart> siblings = Lists.newArrayList();

	/**
	 * Builds no axes or listeners; initialize must follow. The type's ordinal becomes the token
	 * that filters zoom events.
	 */
	public AnalysisChart(TimeRange timeRange, AnalysisType type) {
		this.timeRange = timeRange;
		this.analysisTypeToken = type.ordinal();
	}

	/**
	 * Processing the annotations first subscribes handlePanningEvent to the bus before setupChart
	 * creates the listeners that publish zoom events.
	 */
	public void initialize() {
		AnnotationProcessor.process(this);
		setupChart();
	}

	public void rebuildTitle() { updateTitle(); }

	public Highlight getBookmarkHighlight() { return bookmarkHighlight; }

	public boolean isUseLogScale() {
		return useLogScale;
	}

	public void setUseLogScale(boolean useLogScale) {

		this.useLogScale = useLogScale;

		if(useLogScale)
			getYAxis().setAxisTransform(new LogTransform());
		else
			getYAxis().setAxisTransform(new IdentityTransform());

		// Force a refresh after changing the y axis transform.
		update();
	}

	/**
	 * A null or empty text hides the y label, but a label object is still set with that text.
	 */
	public void setYLabel(String text) {
		getYAxis().setLabelVisible(!StringUtils.isEmpty(text));
		getYAxis().setLabel(new AutoPositionedLabel(text));
	}

	public int getAnalysisTypeToken() { return analysisTypeToken; }
	public void setAnalysisTypeToken(int token) { analysisTypeToken = token; }

	public String getActiveFavoriteItem() { return activeFavoriteItem; }
	/**
	 * Rebuilds the title at once, because the active favourite item is part of the title text.
	 */
	public void setActiveFavoriteItem(String activeFavoriteItem) {
		this.activeFavoriteItem = activeFavoriteItem;
		updateTitle();
	}

	public TimeRange getSelectedTimeRange() {
		return timeRange;
	}

	/**
	 * Set the time/date range for this chart
	 */
	public void setSelectedTimeRange(TimeRange selectedTimeRange) {
		// Builds a new TimeRange from the argument, then resets the x axis and panner limits and
		// rebuilds the title.
		this.timeRange = new TimeRange(selectedTimeRange);
		resetXAxis();
		updateTitle();
	}

	/**
	 * Converts the cursor's pixel position to chart coordinates. When that gives null, no tooltips
	 * are added. Otherwise each non-bookmark model adds its tooltips for the x value, and bookmark
	 * tooltips follow.
	 */
	public void createTooltips(Point cursor, List<Tooltip> tips) {
		Point2D realPoint = null;

		Point2D p = calculateUserPoint(cursor);

		if (p != null) {
			realPoint = p;

			for (AnalysisModel model: getChartObjectModels())
				tips.addAll(model.createTooltips(this, realPoint.getX()));

			createBookmarkTooltips(cursor, tips);
		}
	}

	/**
	 * Adds at most one tooltip, and only when the nearest point of the nearest model is a
	 * ChartPoint carrying the bookmark highlight. The point must also be under 5 pixels away and
	 * its model's points must be visible, so hidden bookmarks get no tooltip. The annotation is
	 * cut to 40 characters, and the colour comes from the sensor model that owns the bookmark
	 * model.
	 */
	protected void createBookmarkTooltips(Point point, List<Tooltip> tips) {
		ChartModel nearestModel = nearestModel(point);

		if (nearestModel == null)
			return;

		PointSelection ps = nearestPoint(point, nearestModel);
		Chartable selected = ps.getSelected();
		
		if (!(selected instanceof ChartPoint))
			return;

		if (ps.getDistance() < 5
				&& ((ChartPoint)selected).isHighlight(getBookmarkHighlight())
				&& getStyle(nearestModel).isPointsVisible()) {

			AnalysisBookmarkPoint bookmarkPoint = (AnalysisBookmarkPoint)selected;
			BookmarkModel bookmarkModel = (BookmarkModel)nearestModel;

			Tooltip tt = Tooltip.makeTooltip(
				bookmarkModel.getModelObjectName(),
				StringUtils.abbreviate(bookmarkPoint.getBookmark().getAnnotation(), 40),
				false,
				i18n.getString("ChartTrackerHelper.property.category.bookmark"),
				getSensorColorString(findBookmarkModel(bookmarkModel)));

			tips.add(tt);
		}
	}

	/**
	 * Handle charts syncing their x axis times.
	 * NOTE: Chart zoom is sent to all charts - filter by type!
	 */
	@EventTopicSubscriber(topic="ANALYSIS_CHART_ZOOM")
	public void handlePanningEvent(String topic, ChartZoomEvent event) {

		// If sender is me then ignore event
		if(this == event.getSource())
			return;

		// time ranges are incompatible if x axis is not time related - ignore them
		if(event.getxRange().getClass() != getXAxis().getOutputRange().getClass())
			return;

		// A sender that is an AnalysisChart of another analysis type is ignored; any other kind of
		// sender passes this check.
		if(event.getSource() instanceof AnalysisChart
				&& ((AnalysisChart)event.getSource()).getAnalysisTypeToken() != analysisTypeToken)
			return;

		// Apply to local axis to force redraw
		this.getXAxis().setRange(event.getxRange());
	}

	/**
	 * Rescales every y axis to its models, then restores the x axis to the selected time range.
	 */
	public void fitAll() {
		rescaleYAsix();
		resetXAxis();
	}

	public void addAnalysisModel(AnalysisModel model, ChartStyle style) {
		addAnalysisModel(model, style, null);
	}

	/**
	 * Add an analysis model to this chart
	 */
	public void addAnalysisModel(AnalysisModel model, ChartStyle style, Axis axis) {

		// remove any previous model for the same object before adding the new one
		AnalysisModel m = getModel(model.getObjectId());

		// Removing the old model also discounts its id, and the count below adds it back, so
		// replacing a model leaves the count unchanged.
		if(m != null) {
			removeAnalysisModel(m);
		}

		// A null axis places the model on the primary y axis.
		addModel(model, axis != null ? axis : getYAxis(), style);
		
		if (countable != null) {
			countable.count(model.getObjectId());
		}
	}

	/**
	 * Remove an analysis model from this chart
	 */
	public void removeAnalysisModel(AnalysisModel model) {
		// Threshold markers and the attached bookmark model are removed before the model itself.
		// The id is read beforehand so it can be discounted afterwards.
		showThresholds(false, model);

		if (model.getBookmarkModel() != null)
			removeModel(model.getBookmarkModel());

		ID id = model.getObjectId();
		removeModel(model);
		
		if (countable != null) {
			countable.discount(Arrays.asList(id));
		}
	}
	
	/**
	 * When show is true, adds one marker for each of the model's two thresholds, drawn in the
	 * model's line colour on the model's own axis. When show is false, removes every threshold
	 * marker carrying this model's object id.
	 */
	public void showThresholds(boolean show, AnalysisModel sensorModel) {
		if (show) {
			ChartStyle style = getStyle(sensorModel);
			Pair<Float, Float> thresholds = sensorModel.getThresholds();
			Pair<String, String> names = sensorModel.getThresholdNames();

			addDrawable(
				new AnalogSensorThresholdMarker(
					this,
					thresholds.getFirst(),
					style.getLineColor(),
					names.getFirst(),
					sensorModel.getObjectId(),
					getAxisForModel(sensorModel)));

			addDrawable(
				new AnalogSensorThresholdMarker(
					this,
					thresholds.getSecond(),
					style.getLineColor(),
					names.getSecond(),
					sensorModel.getObjectId(),
					getAxisForModel(sensorModel)));
		}

		else {
			for (AnalogSensorThresholdMarker marker: findThresholds(sensorModel.getObjectId()))
				removeDrawable(marker);
		}
	}
	
	/**
	 * Matches on sensor id with equals, so markers from any threshold pair for that object are
	 * returned.
	 */
	public List<AnalogSensorThresholdMarker> findThresholds(ID sensorId) {
		List<AnalogSensorThresholdMarker> markers = new ArrayList<AnalogSensorThresholdMarker>();

		for (AnalogSensorThresholdMarker marker: getChartDrawables(AnalogSensorThresholdMarker.class)) {
			if (marker.getSensorId().equals(sensorId))
				markers.add(marker);				
		}		

		return markers;
	}

	/**
	 * Discounts before removing the models, because getChartObjectId reads the models still on the
	 * chart. Every y axis is then reset to 0..1.
	 */
	public void clearChart() {
		if (countable != null) {
			countable.discount(getChartObjectId());
		}
		for (AnalysisModel model: getChartObjectModels())
			showThresholds(false, model);
		
		removeModels();
		resetXAxis();
		for(int idx =0;idx<getYAxisCount();++idx)	{
			getYAxis(idx).setRange(new NumericRange(0,1), false);
		}
	}

	/**
	 * The crosshair is created and added as a drawable only once; later calls only register it
	 * with the delegate again.
	 */
	public void setupCrossHair(MouseListenerDelegate mouseDelegate) {
		if (cross == null) {
			cross = new AnalysisChartCrossHair(this);
			this.addDrawable(cross);
		}

		mouseDelegate.addMouseListener(cross);
		mouseDelegate.addMouseMotionListener(cross);

		// Remove first so the delegate is not registered twice
		this.removeMouseListener(mouseDelegate);
		this.removeMouseMotionListener(mouseDelegate);

		this.addMouseListener(mouseDelegate);
		this.addMouseMotionListener(mouseDelegate);
	}
	
	/**
	 * The new colour is applied to the points, lines, selection highlight, any shown threshold
	 * markers and the bookmark model's style. The title is then rebuilt.
	 */
	public void setSensorModelColor(AnalysisModel sensorModel, Color newColor) {
		ChartStyle style = getStyle(sensorModel);
		style.setPointColor(newColor);
		style.setLineColor(newColor);

		setHighlightStyle(
			sensorModel.getSelectionHighlight(),
			ChartStyleFactory.getAnalogSensorSelectionStyle(newColor));

		if (sensorModel.getShowThresholds()) {
			for (AnalogSensorThresholdMarker threshold: findThresholds(sensorModel.getObjectId())) {
				threshold.setColor(newColor);
			}
		}

		AnalysisModel bookmarkModel = (AnalysisModel)sensorModel.getBookmarkModel();

		if (bookmarkModel != null) {
			ChartStyle bookmarkStyle = getStyle(bookmarkModel);
			bookmarkStyle.setPointColor(newColor);
			bookmarkStyle.setLineColor(newColor);
		}

		updateTitle();
	}

	/**
	 * Rescales each y axis on its own, using only the models attached to that axis.
	 */
	public void rescaleYAsix() {
		for(int idx =0;idx<getYAxisCount();++idx)	{
			rescaleYAsix(getYAxis(idx));
		}
	}

	/**
	 * Rescale the Y axis range to fit the models visible on this axis.
	 */
	public void rescaleYAsix(Axis axis) {
		// An axis with no models falls back to 0..1.
		List<AnalysisModel> sensors = getChartObjectModels(axis);
		if(sensors.size()==0) {
			axis.setRange(new NumericRange(0,1), false);
			return;
		}

		NumericRange modelRange = AnalysisHelper.getModelsRange(sensors);
		// Leaves the axis unchanged when the computed range is still at these extreme values or
		// holds NaN.
		if(modelRange.getMax() == -Double.MIN_VALUE
				|| modelRange.getMin() == Double.MAX_VALUE
				|| Double.isNaN(modelRange.getMin())
				|| Double.isNaN(modelRange.getMax()))
			return;

		// When all values are zero, the range is set to -0.1..0.1 so the axis does not collapse to
		// zero height.
		if (modelRange.getMin() == modelRange.getMax() && modelRange.getMin() == 0) {
			axis.setRange(new NumericRange(-0.1, 0.1), false);
			return;
		}

		// The padding is given in pixels and converted to data units. For example, with a pixel
		// size of 0.5 and a bottom padding of 10, a minimum of 20 becomes 15.
		double pixelSize = AnalysisHelper.getDesiredPixelSize(this, modelRange);
		NumericRange yRange = new NumericRange(
			modelRange.getMin() - (AnalysisSettings.CHART_Y_AXIS_PADDING_BOTTOM*pixelSize),
			modelRange.getMax() + (AnalysisSettings.CHART_Y_AXIS_PADDING_TOP*pixelSize));

		axis.setRange(yRange, false);
	}

	/**
	 * The x axis and the panner limits both follow timeRange, so panning cannot leave the selected
	 * range.
	 */
	public void resetXAxis() {
		getXAxis().setRange(timeRange);
		panner.setXLimits(timeRange);
	}

	/**
	 * Sets the x axis range to the selected time range, widened on both sides
	 * by the given percent of its length.
	 */
	public void padXAxis(int percent) {
		TimeRange range = new TimeRange();
		// For a range of 0..1000 ms and 10 percent, the margin is 100 and the result is
		// -100..1100. The long casts drop any fractional milliseconds.
		double margin = ((timeRange.maximum() - timeRange.minimum()) * percent) / 100.0;
		range.setMax((long) timeRange.maximum() + (long) margin);
		range.setMin((long) timeRange.minimum() - (long) margin);
		getXAxis().setRange(range);
		panner.setXLimits(range);
	}

	/**
	 * Casts the x axis, so it relies on the TimeAxis installed by setupAxes.
	 */
	public void setTimeZone(TimeZone tz) {
		((TimeAxis) getXAxis()).setTimeZone(tz);
	}

	/**
	 * Show or hide any bookmark chart points.
	 */
	public void showBookmarks(boolean show) {
		// Point visibility is also what createBookmarkTooltips checks, so hiding bookmarks also
		// stops their tooltips.
		for(AnalysisModel bookmarkModel : getChartBookmarkModels())		 {
			getStyle(bookmarkModel).setPointsVisible(show);
		}

		repaint();
	}

	public AnalysisModel getNeareastModel(Point mousePoint) {
		return (AnalysisModel)nearestModel(mousePoint);
	}

	/**
	 * Falls back to a fixed string when the model has no style or no line colour.
	 */
	public String getSensorColorString(ChartModel model) {
		ChartStyle style = getStyle(model);

		if (style != null && style.getLineColor() != null)
			return AnalysisHelper.getSensorColorString(style.getLineColor());

		return "x0";
	}

	/**
	 * The title label must exist before updateTitle, and the axes before the zoomer and panner
	 * that read them. A smoothness of 0 draws straight segments.
	 */
	protected void setupChart() {
		title = new AutoPositionedLabel();
		title.setFont(AnalysisSettings.TITLE_FONT);
		setTitleVisible(true);
		updateTitle();

		setupAxes();
		setupZoomer();
		setupPanner();

		final AnalysisSegmentedSmoothLineRenderer lineRenderer = new AnalysisSegmentedSmoothLineRenderer(this);
		lineRenderer.setSmoothness(0.0);

		setLineRenderer(lineRenderer);

		// Rebuilds the title only for Model or ChartStyle changes, and only while the chart is
		// visible.
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {

				String propertyName = event.getPropertyName();

				if (("Model".equals(propertyName) || "ChartStyle".equals(propertyName))
						&& AnalysisChart.this.isVisible()) {
					AnalysisChart.this.updateTitle();
				}
			}
		});

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				// The model is picked from the current mouse position, and the value is read at
				// the click point in chart coordinates. A non-null value is published as
				// ANALYSIS_CHART_POINT.
				AnalysisModel model = getNeareastModel(getMousePosition());
				if(model == null)
					return;

				Object value = model.getValueAt(calculateUserPoint(event.getPoint()));
				if (value != null) {
					BusEvents.pulse(Topics.ANALYSIS_CHART_POINT, value);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Shows a move cursor while a button is held down, matching drag panning, and
				// restores the default cursor on release.
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}
		});
	}

	/**
	 * The panner starts limited to the selected time range, and every pan publishes the new x
	 * range so that charts of the same type follow.
	 */
	protected void setupPanner() {
		panner = new AnalysisChartMouseDragPanner(this, true, true);
		panner.setXLimits(timeRange);

		addMouseListener(panner);
		addMouseMotionListener(panner);

		panner.addPanListener(new PanListener() {
			public void panChanged(PanEvent event) {
				Range<?> currentXRange = getXAxis().getOutputRange();
				BusEvents.pulse(Topics.ANALYSIS_CHART_ZOOM, new ChartZoomEvent(currentXRange, AnalysisChart.this));
			}
		});
	}

	protected void setupAxes() {
		// The x axis starts on the selected range, and its ticks are computed in the device time
		// zone from the context.
		TimeAxis xAxis = new TimeAxis(timeRange);
		SensorChartTickCalculator tickCalc = new SensorChartTickCalculator(Context.getDeviceTimeZone());
		xAxis.setTickCalculator(tickCalc);
		xAxis.setLabelVisible(false);
		setXAxis(xAxis);

		NumericAxis yAxis = new NumericAxis();
		yAxis.setLabelVisible(false);

		// Y tick labels show up to three decimals with no grouping; for example, 1234.56789 is
		// shown as 1234.568.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setGroupingUsed(false);
		yAxis.setNumberFormat(numberFormat);

		setYAxis(yAxis);
		yAxis.setLabelWidth(AnalysisSettings.CHART_Y_AXIS_LABEL_WIDTH);
	}

	protected void setupZoomer() {
		// Wheel zooming reports the resulting x range to other charts through the same zoom topic
		// as panning.
		AnalysisChartMouseWheelZoomer zoomer = new AnalysisChartMouseWheelZoomer(this, true, false);
		zoomer.addZoomListener(new ZoomListener() {
			@Override
			public void zoomChanged(ChartSelectionEvent event) {
				Range<?> currentXRange = getXAxis().getOutputRange();
				BusEvents.pulse(Topics.ANALYSIS_CHART_ZOOM, new ChartZoomEvent(currentXRange, AnalysisChart.this));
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
			public void zoomChanged(ChartSelectionEvent event) {
				// Only rectangle selections zoom. The corners are converted to chart coordinates,
				// and if either lies outside the plot nothing changes.
				if (event instanceof RectangleSelectionEvent) {

					Rectangle selection = (Rectangle) event.getLocation();
					Point topLeft = selection.getLocation();
					Point bottomRight = new Point(topLeft.x + selection.width, topLeft.y
						+ selection.height);

					assert (bottomRight.x >= topLeft.x);

					Point2D rp1 = calculateUserPoint(topLeft);
					Point2D rp2 = calculateUserPoint(bottomRight);

					if (rp1 == null || rp2 == null)
						return;

					assert (rp2.getX() >= rp1.getX());

					// Fractional milliseconds are truncated when building the time range.
					TimeRange xRange = new TimeRange((long) rp1.getX(), (long) rp2.getX());

					assert (rp1.getY() >= rp2.getY());

					getXAxis().setRange(xRange);

					// Screen y grows downward, so the bottom-right corner gives the lower value.
					// Only the primary y axis is zoomed.
					Range<?> yRange = new NumericRange(rp2.getY(), rp1.getY());
					getYAxis().setRange(yRange, false);

					BusEvents.pulse(Topics.ANALYSIS_CHART_ZOOM, new ChartZoomEvent(xRange, AnalysisChart.this));
				}
			}

		});
	}
	
	/**
	 * Clears old markers, then shades alternate one-day bands starting one day after the range
	 * minimum, at the same time of day. For example, a minimum of Monday 08:00 shades Tuesday
	 * 08:00 to Wednesday 08:00, then Thursday 08:00 to Friday 08:00, until a band would start at
	 * or after the maximum.
	 */
	public void showDayMarkers() {
		this.hideDayMarkers();
		 	        
		DateTimeZone dtz = DateTimeZone.forTimeZone(((TimeAxis) getXAxis()).getTimeZone());
		DateTime dt = new DateTime((long) getSelectedTimeRange().minimum(), dtz);
		getSelectedTimeRange().maximum();

		// Translucent bluish gradient, so the data lines stay visible through the shading.
		Paint paint = new GradientPaint(0, 0, new Color(180, 180, 255, 30), 0, 500, new Color(200, 200, 255, 30));

		// shade every other day
		dt = dt.plusDays(1);
		while (dt.getMillis() < this.timeRange.maximum()) {
			IntervalMarker im = new IntervalMarker(this, Orientation.vertical, dt.getMillis(), dt.plusDays(1).getMillis(), paint);
			this.addDrawable(im);
			dt = dt.plusDays(2);
		}
	}
	
	/**
	 * Removes every IntervalMarker on the chart, whatever added it.
	 */
	public void hideDayMarkers() {
		for (IntervalMarker marker: this.getChartDrawables(IntervalMarker.class)) {
			this.removeDrawable(marker);
		}
	}

	/**
	 * Clears both fields first, so a miss leaves them null. The point is set only when it lies
	 * within the allowed pixel distance of the mouse.
	 */
	protected void calculateSelectedModel() {
		Point mousePoint = getMousePosition();

		selectedModel = null;
		selectedPoint = null;

		selectedModel = (DefaultChartModel) nearestModel(mousePoint);

		if (selectedModel != null)
			selectedPoint = getNearestPoint(mousePoint, selectedModel);
	}

	/**
	 * The title combines the selected range bounds, the active favourite item and a localized base
	 * title.
	 */
	protected void updateTitle() {

		Localizer i18n = Context.getLocalizer();

		String label = AnalysisHelper.buildTitle(
			(long)getSelectedTimeRange().minimum(),
			(long)getSelectedTimeRange().maximum(),
			getActiveFavoriteItem(),
			i18n.getString("AnalogSensorChart.title"));

		title.setLabel(label);
		setTitle(title);
	}

	/**
	 * Returns null when nothing is selected or when the nearest point is farther than
	 * POINT_DISTANCE_PIXEL.
	 */
	public ChartPoint getNearestPoint(Point p, ChartModel model) {
		PointSelection ps = nearestPoint(p, model);

		if (ps == null)
			return null;

		if (ps.getDistance() > AnalysisSettings.POINT_DISTANCE_PIXEL)
			return null;

		return (ChartPoint) ps.getSelected();
	}

	/**
	 * Ignores the model; for example, 2.5 becomes "2.5".
	 */
	public String getStringForModelYValue(double yValue, AnalysisModel model) {
		return String.valueOf(yValue);
	}

	/**
	 * Keeps its own copy of the chart list as siblings and registers this chart with the tooltip
	 * handler for those charts.
	 */
	public void addReporter(List<AnalysisChart> charts) {
		siblings.clear();
		siblings.addAll(charts);

		tooltipHandler.register(this, charts);
	}

	public List<AnalysisChart> getSiblings() {
		return siblings;
	}

	public void activateReporter(boolean isActivate) {
		tooltipHandler.setEnabled(isActivate);
	}

	public AnalysisModel getModel(ID objectId) {
		// no model for a null id
		if(objectId == null)
			return null;

		// let the chart look it up
		ChartModel model = getModel(objectId.getUid());
		if(model != null)
			return (AnalysisModel)model;

		// fall back to comparing object ids
		for(ChartModel m : getModels()) {
			// Casts each chart model, so this fallback expects every model on the chart to be an
			// AnalysisModel.
			if(((AnalysisModel)m).getObjectId().equals(objectId))
				return (AnalysisModel)m;
		}

		// not found
		return null;
	}

	/**
	 * Returns the non-bookmark models whose object id has the given type.
	 */
	public List<AnalysisModel> getChartModels(ObjectType type) {
		List<AnalysisModel> sensors = Lists.newArrayList();
		for (ChartModel model: getModels()) {
			if (model instanceof AnalysisModel) {
				AnalysisModel analysisModel = (AnalysisModel)model;

				if (analysisModel.isBookmarkModel() || analysisModel.getObjectId().getType() != type)
					continue;

				sensors.add(analysisModel);
			}
		}
		return sensors;
	}

	public List<AnalysisModel> getChartObjectModels() { return getChartObjectModels(null); }
	/**
	 * A null axis selects the models on all axes. Bookmark models are always left out.
	 */
	public List<AnalysisModel> getChartObjectModels(Axis axis) {
		List<AnalysisModel> sensors = Lists.newArrayList();

		for (ChartModel model: getModels()) {
			if (model instanceof AnalysisModel
					&& (axis == null || getAxisForModel(model) == axis)) {
				AnalysisModel analysisModel = (AnalysisModel)model;

				if (analysisModel.isBookmarkModel())
					continue;

				sensors.add(analysisModel);
			}
		}
		return sensors;
	}

	public List<AnalysisModel> getChartBookmarkModels() {
		List<AnalysisModel> sensors = new ArrayList<AnalysisModel>();
		for (ChartModel model: getModels()) {
			if (model instanceof AnalysisModel) {
				AnalysisModel analysisModel = (AnalysisModel)model;
				if (analysisModel.isBookmarkModel())
					sensors.add(analysisModel);
			}
		}
		return sensors;
	}
	
	/**
	 * Returns the non-bookmark model whose bookmark model is this exact instance (compared by
	 * identity), or null.
	 */
	public ChartModel findBookmarkModel(BookmarkModel bookmarkModel) {

		for (AnalysisModel m: getChartObjectModels()) {
			if (m.getBookmarkModel() == bookmarkModel)
				return m;
		}

		return null;
	}

	/**
	 * Ids come from non-bookmark models only; clearChart uses this list to discount the countable.
	 */
	public List<ID> getChartObjectId() {
		List<ID> ids = Lists.newArrayList();
		for (AnalysisModel model: getChartObjectModels())
			ids.add(model.getObjectId());
		return ids;
	}
	
	/**
	 * Uses isInstance, so drawables of subclasses of the given class are returned too.
	 */
	public <T> List<T> getChartDrawables(Class<T> drawableClass) {
		ArrayList<T> drawables = new ArrayList<T>();

		for (Drawable drawable: getDrawables()) {
			if (drawableClass.isInstance(drawable)) {
				drawables.add(drawableClass.cast(drawable));
			}
		}

		return drawables;
	}	
	
	// Moves the component by the distance dragged since the last press
	class MousePanelMover extends MouseInputAdapter {
		Point _lastPoint;
		JComponent _component;

		public MousePanelMover(JComponent component) {
			_component = component;
		}

		/**
		 * Event coordinates are relative to the component, so moving it by the offset from the
		 * press point brings the pointer back to that point. Nothing moves before the first press.
		 */
		public void mouseDragged(MouseEvent e) {
			
			if (_lastPoint != null) {
				int x = _component.getX() + (e.getX() - (int) _lastPoint.getX());
				int y = _component.getY() + (e.getY() - (int) _lastPoint.getY());
				_component.setLocation(x, y);
			}
		}

		public void mousePressed(MouseEvent e) {
			_lastPoint = e.getPoint();
		}
	}

	public Countable<ID> getCountable() {
		return countable;
	}

	/**
	 * Set this before adding models, since only adds and removes made while it is set are counted.
	 */
	public void setCountable(Countable<ID> countable) {
		this.countable = countable;
	}
}
