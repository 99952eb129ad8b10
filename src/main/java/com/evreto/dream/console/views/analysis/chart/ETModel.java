/*
 * Builds the points for an evapotranspiration sensor in one of two ways, chosen by the sensor's
 * isDavis flag. Davis sensors plot each observation as it comes. Otherwise, each calendar day
 * becomes one flat bar carrying the value of the first observation seen for that day. The reported
 * Y range always starts at zero.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.data.Observation;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The model class of a ET sensor
 */
public class ETModel extends AnalysisChartModel
{
    public ETModel(ID oid, List<Observation> observations)
    {
        super(oid);
        setObservations(observations, false);
    }

    @Override
    public void setObservations(List<Observation> observations, boolean update)
    {
        clearPoints();

        this.observationType = AnalysisHelper.getObservationType(observations);

        // objectId must resolve in the Context to a Sensor, or the cast fails.
        Sensor sensor = (Sensor) Context.getObject(objectId);
        if (sensor.isDavis())
        {
            buildForDavis(observations);
        }
        else
        {
            buildForPessl(observations);
        }

        if (update)
        {
            update();
        }
    }

    @Override
    public Pair<Double, Double> getYRange2()
    {
        Pair<Double, Double> range = super.getYRange2();
        // Forces the lower bound to zero so that daily bars rise from a zero baseline.
        range.setFirst(0.0);
        return range;
    }

    protected void buildForDavis(List<Observation> observations)
    {
        for (Observation o : observations)
        {
            addPoint(o.getTime(), o.getValue());
        }
    }

    protected void buildForPessl(List<Observation> observations)
    {
        if (observations.isEmpty())
        {
            return;
        }

        DateTimeZone dtz = DateTimeZone.forTimeZone(Context.getDeviceTimeZone());
        // -1 can never match a day of month, so the first observation always starts a bar.
        int day = -1;

        for (Observation o : observations)
        {
            DateTime dt1 = (new DateTime(o.getTime(), dtz)).withTimeAtStartOfDay();

            // Only the previous kept day is compared, so later observations on the same day are
            // skipped and the first one's value is used.
            if (dt1.getDayOfMonth() == day)
            {
                continue;
            }

            DateTime dt2 = dt1.plusDays(1);

            day = dt1.getDayOfMonth();

            // In the device time zone, an observation at 14:30 gives NaN at 00:00, the value at
            // 01:00 and 23:00, then NaN at the next midnight. The NaN points break the line
            // between days.
            addPoint(dt1.getMillis(), Double.NaN);
            addPoint(dt1.plusHours(1).getMillis(), o.getValue());
            addPoint(dt2.minusHours(1).getMillis(), o.getValue());
            addPoint(dt2.getMillis(), Double.NaN);
        }
    }
}
