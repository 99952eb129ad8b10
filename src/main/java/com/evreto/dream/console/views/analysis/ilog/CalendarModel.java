package com.evreto.dream.console.views.analysis.ilog;

import com.google.common.collect.Maps;
import com.jidesoft.chart.annotation.ChartLabel;
import com.jidesoft.chart.model.ChartPointND;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Chart model used to display calendar-sytle data.
 */
public class CalendarModel extends DefaultChartModel implements AnalysisModel
{
	/** Height used to display a single entry. */
	private int HEIGHT = 10;
	
	/** Padding between entries. */
	private int PADDING = 4;

	/** Bookmark chart model. */
	private AnalysisChartModel bookmarkModel;

	/** Data. */
	private Map<ID,List<ProgramLog>> data;

	/** Map between data points and program logs. */
	private Map<ChartPointND, ProgramLog> points;

	
	/**
	 * Creates the model.
	 * @param timeRange Time range.
	 * @param data Chart data.
	 */
	public CalendarModel(TimeRange timeRange, Map<ID,List<ProgramLog>> data)
	{
		// Set data.
		this.data = data;
		// Keyed by the point instances added below; getValueAt looks them up with the same
		// instances.
		points = Maps.newHashMap();
		
		// Go over all programs...
		int y = 0;
		for (ID pid : data.keySet())
		{
			// Add all relevant program log items.
			for (ProgramLog entry : data.get(pid))
			{
				// Skip empty items.
				long width = entry.getEndTime() - entry.getStartTime();
				// Entries with zero or negative duration get no point, but their program still
				// takes a row.
				if (width <= 0)
					continue;
			
				// Add point.
				long x = entry.getStartTime();
				// Dimensions are center X, center Y, width and height. Row 0 is centered at 0 + 5
				// + 1 = 6, row 1 at 14 + 6 = 20.
				ChartPointND p = new ChartPointND(new double[] {x + width / 2, y + HEIGHT / 2 + 1, width, HEIGHT});
				// The highlight name must match a style registered by the chart: the state, plus
				// ".diviated" when diviated.
				p.setHighlight(new Highlight(String.format("%s%s", entry.getState(), entry.isDiviated() ? ".diviated" : "")));
				addPoint(p);
				
				// Save the mapping between the chart point & the entry.
				points.put(p, entry);
			}

			// Move to the next one.
			y += PADDING + HEIGHT;
		}

		// Add title.
		if (!data.isEmpty())
		{
			String title = Context.getLocalizer().denum(AnalysisType.IrrigationLog);
			// Title is centered in time; y is now the top of the last row, e.g. 3 programs give
			// 42.
			double x = timeRange.minimum() + (timeRange.maximum() - timeRange.minimum()) / 2.0;
			ChartLabel annotation = new ChartLabel(x, y, title);

			// Create the title their selves.
			Font titleFont = UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 24);
			// Measuring the title needs the main window's font metrics.
			FontMetrics fm = Context.getMainWindow().getFontMetrics(titleFont); 
			// Shifted left by the full title width and by -20 pixels vertically.
			annotation.setPixelOffset(new Point(-1 * fm.stringWidth(title), -20));
			annotation.setFont(titleFont);
			annotation.setColor(Color.GRAY);
		
			// Add title.
			addAnnotation(annotation);
		}
	}
	
	
	@Override
	public ID getObjectId()
	{
		// The id comes from the current context target, not from the data.
		return Context.getCurrentTarget();
	}

	
	@Override
	public boolean isBookmarkModel()
	{
		return false;
	}
	

	@Override
	public Highlight getSelectionHighlight()
	{
		return null;
	}
	
	
	@Override
	public boolean getShowThresholds()
	{
		return false;
	}
	
	
	@Override
	public void setShowThresholds(boolean showThresholds, boolean save)
	{
		
	}
	

	@Override
	public AnalysisChartModel getBookmarkModel()
	{
		return bookmarkModel;
	}
	
	
	@Override
	public void setBookmarkModel(AnalysisChartModel bookmarkModel)
	{
		this.bookmarkModel = bookmarkModel;
	}
	
	
	@Override
	public ObservationType getObservationType()
	{
		return ObservationType.PROGRAM_LOG;
	}
	

	@Override
	public void setObservations(List<Observation> observations, boolean update)
	{
		
	}
	
	
	@Override
	public Pair<Double, Double> getYRange2()
	{
		double min = 0;
		// Example: 3 programs give 3 * 14 + 5 = 47; an empty map gives the range 0 to 5.
		double max = data.size() * (HEIGHT + PADDING) + 5;
		return new Pair<Double, Double>(min, max);
	}

	
	public Pair<Double, Double> getXRange2()
	{
		// Example: entries from 1000 to 3000 give min 1000 - 100 = 900 and max 3000 + 100 =
		// 3100.
		double min = Long.MAX_VALUE;
		double max = 0;
		for (ID pid : data.keySet())
		{
			for (ProgramLog entry : data.get(pid))
			{
				if (entry.getStartTime() < min)
					min = entry.getStartTime();
				if (entry.getEndTime() > max)
					max = entry.getEndTime();
			}
		}

		// Pad values.
		double pad = (max - min) * 0.05;
		min = min - pad;
		max = max + pad;
		
		return new Pair<Double, Double>(min, max);
	}

	
	@Override
	public Pair<Float, Float> getThresholds()
	{
		return new Pair<Float, Float>(0f, 0f);
	}
	

	@Override
	public Pair<String, String> getThresholdNames()
	{
		return new Pair<String, String>("", "");
	}
	

	@Override
	public SensorType getSensorType()
	{
		return SensorType.UNKNOWN;
	}
	
	
	@Override
	public String getModelObjectName()
	{
		return "";
	}


	@Override
	public String getModelName()
	{
		return "";
	}

	@Override
	public List<Tooltip> createTooltips(AnalysisChart chart, double xx)
	{
		// xx is ignored; the entry is found from the current mouse position.
		return Tooltips.getTooltips(findEntry(chart, xx));
	}

	
	@Override
	public void setStyle(ChartStyle style)
	{
	}

	
	@Override
	public ChartStyle getStyle()
	{
		return null;
	}
	
	
	@Override
	public Object getValueAt(Point2D p2d)
	{
		int pointCount = getPointCount();

		for (int i = 0; i < pointCount; i++)
		{
			ChartPointND point = (ChartPointND)getPoint(i);
			double x = point.get(0).position();
			double y = point.get(1).position();
			double w = point.get(2).position();
			double h = point.get(3).position();

			// Bounds are strict, so a point exactly on an edge matches nothing; the first matching
			// point in insertion order wins.
			if (p2d.getX() > x - w / 2.0 && p2d.getX() < x + w / 2.0 &&
				p2d.getY() > y - h / 2.0 && p2d.getY() < y + h / 2.0)
			{
				ProgramLog entry = points.get(point);
				return entry;
			}
		}
		
		// Null when no bar lies under the pointer.
		return null;
	}
	
	
    /**
     * Finds the tool-tip object relevant to pointer location.
     *  
     * @param chart Related chart.
     * @param xx Current X value (unused).
     * @return Hover item, that is used to display information.
     */
    private ProgramLog findEntry(AnalysisChart chart, double xx)
    {
    	// Get mouse point and translate it chart space.
    	Point p = MouseInfo.getPointerInfo().getLocation();
        // Screen coordinates must become chart-component coordinates before they can be turned
        // into data values.
        SwingUtilities.convertPointFromScreen(p, chart);
    	Point2D p2d = chart.calculateUserPoint(p);
    	
    	// Try to locate chart item on that location.
    	return (ProgramLog)getValueAt(p2d);
    }

    
	/**
	 * @return the height used to display a single entry.
	 */
	public int getHeight()
	{
		return HEIGHT;
	}


	/**
	 * @return Padding between entries.
	 */
	public int getPadding()
	{
		return PADDING;
	}
	
	
	/**
	 * @return Actual number of programs displayed.
	 */
	public int getNumberOfPrograms()
	{
		return data.size();
	}
	

	/**
	 * @return the data.
	 */
	public Map<ID, List<ProgramLog>> getData()
	{
		return data;
	}
}
