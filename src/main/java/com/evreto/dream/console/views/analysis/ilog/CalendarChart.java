package com.evreto.dream.console.views.analysis.ilog;

import com.google.common.collect.Lists;
import com.jidesoft.chart.Drawable;
import com.jidesoft.chart.IntervalMarker;
import com.jidesoft.chart.LabelPlacement;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.dream.console.views.analysis.AnalysisSettings;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.ChartStyleFactory;
import com.evreto.server.core.data.ProgramLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

/**
 * Calendar-style chart for displaying timeline of program executions.
 * <li>Horizontal lines represents program executions ranges.
 * 
 */
public class CalendarChart extends AnalysisChart
{
	/**
	 * Shared localizer; its strings feed the axis label, the title and the no-data message.
	 */
	private Localizer i18n = Context.getLocalizer();
	private CalendarModel model;

	
	/**
	 * Creates a new calendar used as irrigation-data chart.
	 * @param timeRange XAsis range.
	 * @param type Analysis type.
	 */
	public CalendarChart(TimeRange timeRange, AnalysisType type)
	{
		super(timeRange, type);
	}

	
	/**
	 * Each program state gets two styles, plain and ".diviated", keyed by the same names
	 * CalendarModel assigns to its points.
	 */
	@Override
	public void initialize()
	{
		super.initialize();
		
		// Set point renderer.
		setPointRenderer(new RectRenderer());

		// Set YAsis.
		getYAxis().setLabelVisible(true);
		getYAxis().setTicksVisible(false);
		getYAxis().setLabel(new AutoPositionedLabel(i18n.getString("enums.Perspective.IRRIGATION")));

		// Grid lines.
		setHorizontalGridLinesVisible(false);
		setHorizontalMinorGridLinesVisible(false);

		// Set chart point highlight styles.
		for (ProgramState state : ProgramState.values())
		{
			// Highlight names must match CalendarModel exactly: the state name, plus ".diviated"
			// for diviated entries.
			setHighlightStyle(new Highlight(state.name()), ChartStyleFactory.getStyle(state, false));
			setHighlightStyle(new Highlight(state.name() + ".diviated"), ChartStyleFactory.getStyle(state, true));
		}
	}
	
	
	@Override
	protected void updateTitle()
	{
		String label = i18n.denum(AnalysisType.IrrigationLog);
		title.setLabel(label);
		setTitle(title);	
	}
	
	
	@Override
	public void rescaleYAsix()
	{
		// Make sure there is data to analyse.
		if (model == null)
			return;
		
		// Calculate desired Y range.
		Pair<Double,Double> pair = model.getYRange2();
		NumericRange range = new NumericRange(pair.getFirst(), pair.getSecond());
		// Both bounds are zero, so there is no span to pad; a fixed range of ±0.1 is used instead.
		if (range.getMin() == range.getMax() && range.getMin() == 0)
		{
			getYAxis().setRange(new NumericRange(-0.1, 0.1), false);
			return;
		}
		
		// Pad values.
		double pixel = AnalysisHelper.getDesiredPixelSize(this, range);
		// Padding is in pixels, converted to data units: 20 below the rows and 50 above, which
		// leaves room for the model's title label.
		NumericRange yRange = new NumericRange(range.getMin() - AnalysisSettings.CHART_Y_AXIS_PADDING_BOTTOM * pixel, range.getMax() + AnalysisSettings.CHART_Y_AXIS_PADDING_TOP * pixel);

		// If there are a few programs, center them.
		int nofPrograms = model.getNumberOfPrograms();
		// Row pitch in data units; with the model's values this is 10 + 4 = 14.
		int modelHeight = model.getHeight() + model.getPadding();
		int MAX_ENTRIES = 5;
		if (nofPrograms < MAX_ENTRIES)
		{
			// Set width per pixel.
			double chartSize = Math.abs(getYStart() - getYEnd());
			// nominalHeight simplifies back to modelHeight, e.g. 14, apart from floating-point
			// rounding.
			double nominalPixel = MAX_ENTRIES * modelHeight / chartSize;
			double nominalHeight = nominalPixel * chartSize / MAX_ENTRIES;
			// Pixels each row would get. Centering applies only when this is at least 100; e.g. 2
			// programs add 14 * 3 = 42, so 21 on each side.
			double actualSize = chartSize / nofPrograms;
		
			// Handle cases where showing less than MAX_ENTRIES.
			if (actualSize >= 100)
			{
				// Create range.
				double adjust = nominalHeight * (MAX_ENTRIES - nofPrograms);
				yRange.setMin(yRange.getMin() - adjust / 2);
				yRange.setMax(yRange.getMax() + adjust / 2);
			}
		}
		
		// Set range.
		getYAxis().setRange(yRange, false);
	}

	
	/**
	 * Sets the chart data.
	 * @param timeRange X-axis range.
	 * @param data Chart data.
	 */
	public void setData(TimeRange timeRange, Map<ID,List<ProgramLog>> data)
	{
		// Set range.
		this.timeRange = new TimeRange(timeRange);
		
		// Remove current drawables and models.
		for (Drawable drawable : Lists.newArrayList(getDrawables()))
			if (drawable != cross)
				removeDrawable(drawable);
		// The cross drawable is the only one kept across reloads; its circle is set to zero
		// diameter.
		if (cross != null)
			cross.setCircleDiameter(0);
		removeModels();

		// Build model.
		model = new CalendarModel(timeRange, data);
		// The model must be set before decorate(), which reads its data.
		addModel(model);
		
		// Decorate.
		decorate();
	}
	
	
	/**
	 * Decorates the chart.
	 */
	private void decorate()
	{
		// Get data.
		Map<ID,List<ProgramLog>> data = model.getData();
		
		// Display 'title' when there is no data.
		if (data.isEmpty())
		{
			// Intervals.
			Paint paint = new Color(0, 0, 0, 0);
			// Fully transparent interval over the whole time range; it only carries the centered
			// no-data label.
			IntervalMarker marker = new IntervalMarker(this, Orientation.vertical, timeRange.minimum(), timeRange.maximum(), paint);
			
			// Create title itself.
			Font font = UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 30);
			marker.setLabelFont(font);
			marker.setAtFront(true);
			marker.setLabel(i18n.getString("Analysis.common.message.nodata"));
			marker.setLabelPlacement(LabelPlacement.CENTER);
			marker.setLabelColor(Color.GRAY);
			addDrawable(marker);
			
			// Done.
			return;
		}

		// Background.
		int y = 0;
		boolean even = false;
		// Bands use the same pitch as the model's rows and walk the same map in the same key
		// order, so each band lines up with its program's bars.
		int height = model.getHeight() + model.getPadding();
		// paint1 has alpha 0 and paint2 alpha 50, so only every other band is visibly tinted.
		Paint paint1 = new GradientPaint(0, 0, new Color(180, 180, 255, 0), 0, 500, new Color(200, 200, 255, 0));
		Paint paint2 = new GradientPaint(0, 0, new Color(180, 180, 255, 50), 0, 500, new Color(200, 200, 255, 50));
		Font font = UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 12);
		for (ID pid : data.keySet())
		{
			// Add interval.
			IntervalMarker marker = new IntervalMarker(this, Orientation.horizontal, y, y + height, even ? paint1 : paint2);
			
			// Prepare marker.
			marker.setLabel(Helper.id2name(pid));
			marker.setLabelPlacement(LabelPlacement.NORTH_WEST);
			marker.setAtFront(false);
			marker.setLabelFont(font);
			marker.setLabelColor(Color.GRAY);
			addDrawable(marker);

			// Prepare next iteration.
			y += height;
			even = !even;
		}
	}
}
