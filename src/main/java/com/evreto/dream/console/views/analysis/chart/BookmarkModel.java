/*
 * Chart model holding bookmark markers for one sensor, with one AnalysisBookmarkPoint per non-null
 * bookmark, each given the shared highlight. The first constructor builds plain markers from the
 * bookmark and chart. The second builds consumption markers on a category axis of Step values,
 * placing each bookmark in the step whose interval contains its time. Only plain models can be
 * refilled through setBookmarks, and setObservations is always rejected. The chart and highlight
 * are kept so a refill rebuilds points the same way.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Observation;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class BookmarkModel extends AnalysisChartModel
{
    private boolean isCompared = false;
    private boolean isConsumption = false;
    private Chart chart;
    private Highlight bookmarkHighlight;
    private Logger log = Logger.getLogger(getClass().getName());
    

    public BookmarkModel(ID sensorId, List<Bookmark> bookmarks, Chart chart, Highlight bookmarkHighlight)
    {
        super(sensorId);
        this.chart = chart;
        this.bookmarkHighlight = bookmarkHighlight;
        // isCompared is still false here, so a sensor with uid 42 gets the name "BM_42".
        setName(getModelName(sensorId, isCompared));
        processBookmarkPoints(chart, bookmarks, bookmarkHighlight);
    }


    public BookmarkModel(ID sensorId, List<Bookmark> bookmarks, Chart chart, CategoryRange<Step> range, Highlight bookmarkHighlight, boolean isCompared, int modelCount, int modelIdx)
    {
        super(sensorId);
        this.isCompared = isCompared;
        // Set only by this constructor; it makes setBookmarks throw.
        this.isConsumption = true;
        this.chart = chart;
        this.bookmarkHighlight = bookmarkHighlight;
        setName(getModelName(sensorId, isCompared));
        processConsumptionBookmarkPoints(chart, bookmarks, range, bookmarkHighlight, modelCount, modelIdx);
    }


    @Override
    public void setObservations(List<Observation> observations, boolean update)
    {
        throw new IllegalStateException("BookmarksChartModel does not support setObservations");
    }

    
    public void setBookmarks(List<Bookmark> bookmarks, boolean update)
    {
        clearPoints();
        // Consumption points need the category range and model counts, which setBookmarks does not
        // receive.
        if (isConsumption)
        {
            throw new IllegalStateException("Consumptions BookmarksChartModel does not support setBookmarks");            
        }
        processBookmarkPoints(chart, bookmarks, bookmarkHighlight);
        if (update)
        {
            update();
        }
    }


    /**
     * Static, so the name can be built from the sensor id alone; for uid 42 a compared model is
     * "BM__CMP_42" and any other is "BM_42".
     */
    public static String getModelName(ID sensorId, boolean isCompared)
    {
        return "BM_" + (isCompared ? "_CMP_" : "") + sensorId.getUid();
    }


    @Override
    public boolean isBookmarkModel()
    {
        return true;
    }
    

    private void processBookmarkPoints(Chart chart, List<Bookmark> bookmarks, Highlight bookmarkHighlight)
    {
        for (Bookmark b : bookmarks)
        {
            // Null entries in the list are skipped without error.
            if (b == null)
            {
                continue;
            }
            AnalysisBookmarkPoint bp = new AnalysisBookmarkPoint(b, chart);
            bp.setHighlight(bookmarkHighlight);
            addPoint(bp);
        }
    }


    private void processConsumptionBookmarkPoints(Chart chart, List<Bookmark> bookmarks, CategoryRange<Step> range, Highlight bookmarkHighlight, int modelCount, int modelIdx)
    {
        for (Bookmark b : bookmarks)
        {
            if (b == null)
            {
                continue;
            }
            // The lookup uses the bookmark time together with the compared flag, so compared
            // models match against the compared interval of each step.
            Category<Step> category = findStep(range, b.getTime(), isCompared);
            if (category == null) 
            {
                // A bookmark whose time falls in no step is logged and left out instead of
                // stopping the whole build.
                log.error("Bookmark category lookup failed");
                continue;
            }
            // The x position comes from the category found above, not from the bookmark time.
            AnalysisBookmarkPoint bp = AnalysisBookmarkPoint.createConsumptionBookmark(b, category.position(), chart, category.getValue().hasCompared(), isCompared, modelCount, modelIdx);
            bp.setHighlight(bookmarkHighlight);
            addPoint(bp);
        }
    }


    private Category<Step> findStep(CategoryRange<Step> range, double value, boolean isCompared)
    {
        // This is a linear scan that returns the first step whose interval from getStart to
        // getValue contains the value, with both ends inclusive. For steps [0,10] and [10,20],
        // time 10 goes to whichever comes first in the range.
        for (Iterator iterator = range.iterator(); iterator.hasNext();)
        {
            Category<Step> category = (Category<Step>)iterator.next();
            if (value >= category.getValue().getStart(isCompared) && value <= category.getValue().getValue(isCompared))
            {
                return category;
            }
        }
        
        return null;
    }

}
