/*
 * Draws each precipitation observation as a narrow rectangular pulse centred on its timestamp. NaN
 * points on both sides keep the pulses from joining.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.data.Observation;

import java.util.List;

/**
 * The model class of a Precipitation sensor
 */
public class PrecModel extends AnalysisChartModel
{
    public PrecModel(ID oid, List<Observation> observations)
    {
        super(oid);
        setObservations(observations, false);
    }

    @Override
    public void setObservations(List<Observation> observations, boolean update)
    {
        clearPoints();

        this.observationType = AnalysisHelper.getObservationType(observations);

        // 120000 ms, giving each pulse a total width of 4 minutes.
        long width = 1000 * 60 * 2; // 2 minutes
        for (Observation o : observations)
        {
            long time = o.getTime();
            // For value v at time t, the points are: NaN at t-120002, 0 at t-120001, v from
            // t-120000 to t+120000, 0 at t+120001, and NaN at t+120002.
            addPoint(time - width - 2, Double.NaN);
            addPoint(time - width - 1, 0);
            addPoint(time - width, o.getValue());
            addPoint(time + width, o.getValue());
            addPoint(time + width + 1, 0);
            addPoint(time + width + 2, Double.NaN);
        }
        if (update)
        {
            update();
        }
    }
}
