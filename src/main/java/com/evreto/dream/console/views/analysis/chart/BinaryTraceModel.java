/*
 * Chart model that draws a two-state signal as a square wave. An observation value of exactly 1 is
 * placed at baseYValue + 0.25; any other value is placed at baseYValue − 0.25. This lets traces be
 * stacked by giving each its own base. At each state change, buildModelPoints adds an extra point
 * carrying the old level, which produces vertical edges. Changing the base shifts the existing
 * points in place. Tooltips recover the state from the fractional part of the chart's y value.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Lists;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.RealPosition;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Positionable;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Tooltip;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.data.Observation;

import java.util.Iterator;
import java.util.List;

public class BinaryTraceModel extends AnalysisChartModel
{
    
    /**
     * Half the gap between the two levels: high and low lie this far above and below baseYValue.
     */
    public static final double BINARY_OFFSET = 0.25;

    /**
     * With the default base of 1, the levels are 1.25 and 0.75.
     */
    private float baseYValue = 1f;

    
    
    public BinaryTraceModel(ID objectId, List<Observation> observations)
    {
        super(objectId);
        // The type is taken from the first observation; an empty list yields UNKNOWN.
        this.observationType = observations.isEmpty() ? ObservationType.UNKNOWN : observations.get(0).getType();
        buildModelPoints(observations);
    }


    @Override
    public void setObservations(List<Observation> observations, boolean update)
    {
        // Cleared first because buildModelPoints only appends.
        clearPoints();
        buildModelPoints(observations);
        if (update)
        {
            update();
        }
    }


    @Override
    public List<Tooltip> createTooltips(AnalysisChart chart, double x)
    {
        List<Tooltip> tips = Lists.newArrayList();
        try
        {
            String category = i18n.getString("ChartTrackerHelper.property.category.digital");
            String name = getModelObjectName();
            
            double y = AnalysisHelper.getYApproximately(chart, this, x);
            // Works from the fractional part. With base 2, high is 2.25 (2.25 % 1 is 0.25, so
            // true) and low is 1.75 (0.75, so false).
            String value = Helper.humanizeDigitalValue(y % 1 == BINARY_OFFSET, objectId);

            tips.add(Tooltip.makeTooltip(name, value, false, category, chart.getSensorColorString(this)));

        }
        catch (Exception e)
        {
        }
        return tips;
    }

    
    
    public float getBaseYValue()
    {
        return baseYValue;
    }


    public void setBaseYValue(float baseYValue)
    {
        float prevBase = this.baseYValue;
        this.baseYValue = baseYValue;
        // Passes the change, not the new base, because recalculateModelPoints adds it to each
        // stored y; moving the base from 1 to 3 turns 1.25 into 3.25.
        recalculateModelPoints(this.baseYValue - prevBase);
    }

    
    public NumericRange getBinaryRange()
    {        
        return new NumericRange(baseYValue - BINARY_OFFSET, baseYValue + BINARY_OFFSET);
    }


    private void recalculateModelPoints(float offset)
    {
        Iterator<Chartable> it = iterator();
        while (it.hasNext())
        {
            // The cast holds because buildModelPoints adds only ChartPoint instances.
            ChartPoint point = (ChartPoint) it.next();
            Positionable p = new RealPosition(point.getY().position() + offset);
            point.setY(p);
        }

    }


    private void buildModelPoints(List<Observation> observations)
    {
        float prevState = 0f, currState = 0f;
            
        if (observations.size() > 0)
        {
            // Seeding from the first observation avoids a spurious edge before the first point.
            prevState = observations.get(0).getValue();
        }
        
        for (Observation observation : observations)
        {
        
            // A DISCONTINUITY observation repeats the previous state instead of using its own
            // value.
            currState = ObservationType.DISCONTINUITY.equals(observation.getType()) ? prevState : observation.getValue();
            
            // States 0 at t=10 and 1 at t=20 give the points (10, 0.75), (20, 0.75), (20, 1.25),
            // so the edge is vertical at t=20.
            if (prevState != currState)
            {
                ChartPoint prevPoint = new ChartPoint(observation.getTime(), getY(prevState));
                addPoint(prevPoint);                        
                prevState = currState;
            }

            ChartPoint currPoint = new ChartPoint(observation.getTime(), getY(currState));
            addPoint(currPoint);
        }
    }


    private double getY(float value)
    {
        // Only an exact 1 is high; 0, 0.5 or any other value lands on the low level.
        return value == 1d ? baseYValue + BINARY_OFFSET : baseYValue - BINARY_OFFSET;
    }

}
