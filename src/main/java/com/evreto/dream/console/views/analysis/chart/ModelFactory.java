/*
 * Chooses the chart model subclass for an object. Sensors of evapotranspiration type get ETModel,
 * precipitation sensors get PrecModel, and everything else gets SimpleChartModel.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.data.Observation;

import java.util.List;

public class ModelFactory
{
    public static AnalysisChartModel make(ID oid, List<Observation> observations)
    {
        if (oid.getType().equals(ObjectType.SENSOR))
        {
            DeviceObject o = Context.getObject(oid);
            if (o == null)
            {
                // Callers must handle null for a sensor id that the Context cannot resolve.
                return null;
            }

            Sensor s = (Sensor) o;
            if (s.getType().equals(SensorType.EVAPOTRANSPIRATION))
            {
                return new ETModel(oid, observations);
            }
            else if (s.getType().equals(SensorType.PRECIPITATION))
            {
                return new PrecModel(oid, observations);
            }
        }

        // Non-sensor objects and other sensor types fall through to the generic model.
        return new SimpleChartModel(oid, observations);
    }
}
