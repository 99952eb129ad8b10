/*
 * Builds a chart of stacked rectangles from a program log, with one rectangle per sequence entry,
 * showing either planned or actual values. The constructor stores the log, picks the time offset
 * and calls render once. render fills the chart points, the point-to-entry map, the labels and
 * maxY. getYRange2 and getEffectiveTimeRange then give the chart its bounds, and getValueAt maps a
 * data coordinate back to its SequenceLog through that map. Each point has four coordinates:
 * centre x, centre y, width and height.
 */
package com.evreto.dream.console.views.analysis.ilog;

import com.google.common.collect.Lists;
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
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.dream.console.views.analysis.chart.AnalysisChart;
import com.evreto.dream.console.views.analysis.chart.AnalysisChartModel;
import com.evreto.dream.console.views.analysis.chart.AnalysisModel;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SequenceLog;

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

import org.apache.commons.lang.StringUtils;

/** Chart model for sequence periods and water amounts (planned and actual)
 * 
 * @see SequenceLog 
 */ 
public class SequenceModel extends DefaultChartModel implements AnalysisModel
{    
    /**
     * Held only for the caller; this class stores it and hands it back, and never reads it itself.
     */
    private AnalysisChartModel bookmarkModel;
    private ProgramLog programLog;
    private boolean planned;
    /**
     * Height of the tallest stack render has built; getYRange2 reads it. It stays 0 when the log
     * has no sequence entries, so the y range collapses to 0..0.
     */
    private float maxY = 0;
    /**
     * Shift added to every entry's x so aligned charts line up; it is 0 unless the aligned flag
     * was set.
     */
    private long offX = 0;
    /**
     * Insertion-ordered map from each rectangle added by render to the entry it draws; getValueAt
     * looks up hits here.
     */
    private Map<ChartPointND,SequenceLog> points;
    private Font labelFont = UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 12f);
    
    public SequenceModel(ProgramLog programLog, boolean plan, boolean aligned)
    {
        this.programLog = programLog;
        planned = plan;
        points = Maps.newLinkedHashMap();
        
        // With aligned set, x positions are moved by the log's start-time deviation.
        offX = aligned ? programLog.getStartTimeDiviation() : 0;
        
        // Runs during construction, so the model already holds all points and labels when the
        // constructor returns.
        render();
    }
    
    private void render()
    {
        // An empty log adds no points and no title labels, and maxY stays 0.
        if (programLog.getSequenceLog().isEmpty())
            return;
        
        points.clear(); 
                      
        // Each list from split becomes one stack: pile restarts at 0, and each entry sits on top
        // of the one before it.
        for (List<SequenceLog> unit : programLog.split())
        {
            float pile = 0;
            for (SequenceLog entry : unit)
            {
                String sequence = programLog.getSequenceValveAt(entry.getVid());
                Pair<Long,Long> duration = entry.getDurations();
                // x is the left edge of the rectangle; the planned flag selects both the time and
                // which duration is used.
                long x = entry.getTime(true, planned) + offX;
                long width = planned ? duration.getFirst() : duration.getSecond();
                // Dividing by 3,600,000 turns the millisecond width into hours, so height is
                // volume per hour. For example, 1,800,000 ms gives 0.5 h, and a volume of 10 gives
                // height 20.
                float hours = Float.valueOf(width) / Float.valueOf(3600*1000f);
                float height = entry.getWaterVolume(planned) / hours;
                
                // A zero width gives zero hours, and volume/0 is then infinite (or NaN when the
                // volume is also 0). Those entries are skipped, so no rectangle has zero width or
                // unbounded height.
                if (Float.isNaN(height) || Float.isNaN(hours) || Float.isInfinite(height))
                    continue;
                
                // Coordinates are the centre (left edge plus half the width in integer division,
                // and pile plus half the height), then width and height, so the rectangle spans
                // pile to pile+height. getValueAt depends on this layout.
                ChartPointND p = new ChartPointND(new double[] {x+width/2,
                        pile+height/2, 
                        width, height});
 
                // The highlight name picks the drawing style. Planned rectangles all use CLOSED.
                // Actual ones use the entry state, with ".diviated" appended when deviated; a
                // deviated state S gives "S.diviated".
                if (planned)
                    p.setHighlight(new Highlight(SequenceValveState.CLOSED.name()));
                else
                    p.setHighlight(new Highlight(String.format("%s%s", entry.getState(), 
                                                               entry.isDiviated()?".diviated":"")));
                
                // The valve label sits at the rectangle's bottom centre, raised 3 px, and shows
                // "???" when the valve has no name.
                ChartLabel annotation = new ChartLabel(x + width /2, pile, (StringUtils.isEmpty(sequence) ? "???" : sequence));
                annotation.setPixelOffset(new Point(0, -3));
                annotation.setFont(labelFont);
                annotation.setColor(Color.WHITE);
                addAnnotation(annotation);                
                
                addPoint(p);
                points.put(p, entry);
                // Raising pile by this height puts the next entry of the unit directly above this
                // one.
                pile += height;
            }
            // maxY ends as the highest stack over all units.
            if (pile > maxY)
                maxY = pile;
        }
        
        Localizer i18n = Context.getLocalizer();
        
        Font titleFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16f);
        FontMetrics fm = Context.getMainWindow().getFontMetrics(titleFont);
        
        // Both ranges are read after the loop, because the title positions depend on maxY and the
        // sequence times.
        TimeRange xr = getEffectiveTimeRange();
        Pair<Double,Double> yr = getYRange2();
        
        String text = i18n.getString(planned ? "web.common.planned" : "web.common.actual");
        // Planned/actual title anchored at the top-left corner of the data, moved 150 px right and
        // 20 px up.
        ChartLabel annotation = new ChartLabel(xr.minimum(), yr.getSecond(), text);
        annotation.setPixelOffset(new Point(150,-20));
        annotation.setFont(titleFont);
        annotation.setColor(planned ? Color.GREEN.darker().darker() : Color.BLUE);
        addAnnotation(annotation);
        
        text = Helper.id2name(programLog.getProgramID());
        // Program name centred horizontally above the data.
        annotation = new ChartLabel(xr.minimum()+(xr.maximum()-xr.minimum())/2, yr.getSecond(), text);
        annotation.setPixelOffset(new Point(0,-20));
        annotation.setFont(titleFont.deriveFont(Font.PLAIN));
        annotation.setColor(Color.DARK_GRAY);
        addAnnotation(annotation);

        text = programLog.getSequence();
        // Sequence text centred below the data, pushed down by the font height less 10 px.
        annotation = new ChartLabel(xr.minimum()+(xr.maximum()-xr.minimum())/2, yr.getFirst(), text);
        annotation.setFont(titleFont.deriveFont(Font.PLAIN, 12f));
        annotation.setColor(Color.GRAY);
        annotation.setPixelOffset(new Point(0,fm.getHeight()-10));
        addAnnotation(annotation);
    }
    
    @Override
    public ID getObjectId()
    {
        return programLog.getProgramID();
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

    /**
     * Thresholds do not apply here: this always reports false, the setter ignores its arguments,
     * and getThresholds and getThresholdNames return zeros and empty names.
     */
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

    /**
     * Pads 3% below 0, then 6% of the already widened span above maxY. For maxY 100, min becomes
     * -3 and max becomes 100 + 103 × 0.06 = 106.18.
     */
    @Override
    public Pair<Double,Double> getYRange2()
    {
        double min = 0;
        double max = maxY;
        min -= (max - min) * 0.03;
        max += (max - min) * 0.06;
        return new Pair<Double,Double>(min, max);
    }
    
    /**
     * With no sequence entries, this is the program's start and end time. Otherwise it runs from
     * the earlier of the two start-side sequence times (first flag true) to the later of the two
     * end-side times (first flag false), taking both values of the second flag.
     */
    public TimeRange getEffectiveTimeRange()
    {
        if (programLog.getSequenceLog().isEmpty())
            return new TimeRange(programLog.getStartTime(), programLog.getEndTime());
        
        long from = Math.min(programLog.getSequenceTimeOf(true, true), programLog.getSequenceTimeOf(true,false));
        long until = Math.max(programLog.getSequenceTimeOf(false, true), programLog.getSequenceTimeOf(false,false));
        return new TimeRange(from, until);
    }

    @Override
    public Pair<Float, Float> getThresholds()
    {
        return new Pair<Float,Float>(0f, 0f);
    }

    @Override
    public Pair<String,String> getThresholdNames()
    {
        return new Pair<String,String>("", "");
    }

    @Override
    public SensorType getSensorType()
    {
        return SensorType.UNKNOWN;
    }

    @Override
    public String getModelObjectName()
    {
        return Helper.id2name(programLog.getProgramID());
    }
    
    @Override
    public String getModelName()
    {
        return Helper.id2name(programLog.getProgramID());
    }

    /**
     * The xx argument plays no part; the entry comes from the live mouse position, and an empty
     * list means no rectangle is under the pointer.
     */
    @Override
    public List<Tooltip> createTooltips(AnalysisChart chart, double xx)
    {
        SequenceLog entry = findEntry(chart, xx);
        if (entry == null)
            return Lists.newArrayList();

        return Tooltips.getTooltips(programLog, entry); 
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
    
    /**
     * Linear scan in point order that returns the first rectangle containing the point. The bounds
     * are strict, so a point exactly on an edge, such as the line shared by two stacked entries,
     * matches none and gives null.
     */
    @Override
    public Object getValueAt(Point2D p2d)
    {
        int pointCount = getPointCount();
        for (int i = 0; i < pointCount; i++)
        {
            ChartPointND point = (ChartPointND) getPoint(i);
            double x = point.get(0).position();
            double y = point.get(1).position();
            double w = point.get(2).position();
            double h = point.get(3).position();
            
            if (p2d.getX() > (x-w/2) && p2d.getX() < (x+w/2) &&
                p2d.getY() > (y-h/2) && p2d.getY() < (y+h/2))
            {
                SequenceLog entry = points.get(point);
                return entry;
            }
        }
        return null;
    }

    /**
     * Reads the global pointer position, converts it from screen to chart-component pixels, then
     * to data coordinates, which getValueAt tests against the rectangles.
     */
    private SequenceLog findEntry(AnalysisChart chart, double xx)
    {
        Point p = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(p, chart);
        Point2D p2d = chart.calculateUserPoint(p);

        return (SequenceLog) getValueAt(p2d);
    }

    /**
     * Returns the live map itself, so changes made by a caller affect hit testing.
     */
    public Map<ChartPointND, SequenceLog> getPoints()
    {
        return points;
    }

    public ProgramLog getProgramLog()
    {
        return programLog;
    }
}
