package com.evreto.dream.console.views.analysis.ilog;

import com.google.common.collect.Lists;
import com.jidesoft.chart.Drawable;
import com.jidesoft.chart.IntervalMarker;
import com.jidesoft.chart.LabelPlacement;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.range.TimeRange;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.ChartStyleFactory;
import com.evreto.server.core.data.ProgramLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.UIManager;

/**
 * Chart used to display program sequence data.
 * <li>Y axis is based on flow.
 */
public class SequenceChart extends AnalysisChart
{
	/**
	 * The chart model.
	 */
	private SequenceModel model;
	
	/**
	 * If <code>true</code>, planned data is displayed.
	 */
	private boolean planned;
	

	/**
	 * Creates the chart.
	 * @param timeRange X-axis range.
	 * @param planned If <code>true</code>, planned data is displayed.
	 * @param type Analysis type.
	 */
	public SequenceChart(TimeRange timeRange, boolean planned, AnalysisType type)
	{
		// planned selects the Y label during initialize().
		super(timeRange, type);
		
		// Determines the (YAxis) label.
		this.planned = planned;
	}
	
	
	@Override
	public void initialize()
	{
		super.initialize();

		// Set point renderer.
		setPointRenderer(new RectRenderer());
		
		// Set YAsis.
		Localizer i18n = Context.getLocalizer();
		// The label is the nominal-flow or flow text followed by the flow units.
		setYLabel(String.format("%s, %s", i18n.getString(planned ? "tooltip.NomFlow" : "common.FLOW"), Helper.getFlowUnits(true)));
		getYAxis().setTicksVisible(true);

		// Set chart point highlight styles.
		for (SequenceValveState state : SequenceValveState.values())
		{
			// Same naming as the points' highlights: the state name, plus ".diviated" for the
			// diviated style.
			setHighlightStyle(new Highlight(state.name()), ChartStyleFactory.getStyle(state, false));
			setHighlightStyle(new Highlight(state.name() + ".diviated"), ChartStyleFactory.getStyle(state, true));
		}
	}

	
	/**
	 * Rebuilds the chart data of the current entry, aligned or not.
	 * @param align If <code>true</code> aligned data ranges are created.
	 */
	public void align(boolean align)
	{
		// Needs an earlier setData(); model is null until then.
		setData(model.getProgramLog(), align);
	}
	
	
	/**
	 * Sets the chart data.
	 * @param entry Relevant entry.
	 */
	public void setData(ProgramLog entry)
	{
		// Defaults to unaligned ranges.
		setData(entry, false);
	}
	
	
	/**
	 * Sets the chart data.
	 * @param entry Relevant entry.
	 * @param aligned If <code>true</code> aligned data ranges are created.
	 */
	public void setData(ProgramLog entry, boolean aligned)
	{
		// Remove current drawables and models.
		for (Drawable drawable : Lists.newArrayList(getDrawables()))
			if (drawable != cross)
				removeDrawable(drawable);
		// The cross drawable is the only one kept; its circle is set to zero diameter.
		if (cross != null)
			cross.setCircleDiameter(0);
		removeModels();
		
		// Build model.
		model = new SequenceModel(entry, planned, aligned);
		// After the model is added, the X range is set to the model's effective time range.
		addModel(model);
		
		// Update chart x range.
		setSelectedTimeRange(model.getEffectiveTimeRange());
		
		// Display 'title' when there is no data.
		if (entry.getSequenceLog().isEmpty())
		{
			// Intervals.
			Paint paint = new Color(0, 0, 0, 0);
			// A transparent interval over the time range carries the centered no-data label;
			// unlike CalendarChart, the model is still added first.
			IntervalMarker marker = new IntervalMarker(this, Orientation.vertical, timeRange.minimum(), timeRange.maximum(), paint);
			
			// Create title itself.
			Font font = UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 30);
			marker.setLabelFont(font);
			marker.setAtFront(true);
			marker.setLabel(i18n.getString("Analysis.common.message.nodata"));
			marker.setLabelPlacement(LabelPlacement.CENTER);
			marker.setLabelColor(Color.GRAY);
			addDrawable(marker);
		}
	}
}
