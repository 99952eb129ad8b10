/*
 * Reduces a collection of object IDs to one polygon state under one of two projections: irrigation
 * reads output objects, and sensors reads threshold states. IDs the context cannot resolve are
 * skipped. For an empty collection or no findings, the result is NORMAL for sensors and IDLE for
 * irrigation.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.PolygonState;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import java.util.Collection;

public class PolygonStates {

    public enum Projection {
        IRRIGATION, SENSORS
    };

    public static GenericState getState(Collection<ID> ids, Projection projection) {
        if (projection == Projection.IRRIGATION) {
            return forOutputs(ids);
        } else if (projection == Projection.SENSORS) {
            return forSensors(ids);
        }

        // A null projection yields IDLE.
        return PolygonState.IDLE;
    }

    /**
     * The first sensor found above or below its threshold, in iteration order, decides the result;
     * non-sensor objects are ignored.
     */
    public static GenericState forSensors(Collection<ID> ids) {
        for (ID id : ids) {
            DeviceObject o = Context.getObject(id);
            if (o == null)
                continue;

            switch (o.getId().getType()) {
                case SENSOR:
                    GenericState state = o.getGenericState();
                    if (state == SensorState.ABOVE_THRESHOLD)
                        return PolygonState.ABOVE_THRESHOLD;
                    else if (state == SensorState.BELOW_THRESHOLD)
                        return PolygonState.BELOW_THRESHOLD;
                    break;
                default:
                    break;
            }
        }

        return PolygonState.NORMAL;
    }

    /**
     * Any error returns ERROR at once. Otherwise fertigation outranks irrigation, e.g. one open
     * valve plus one open fertilizer gives FERTIGATING.
     */
    public static GenericState forOutputs(Collection<ID> ids) {
        boolean irrigating = false;
        boolean fertigating = false;
        for (ID id : ids) {
            DeviceObject o = Context.getObject(id);
            if (o == null)
                continue;
            
            switch (o.getId().getType()) {
                case SENSOR:
                    // Sensors are skipped entirely, so even their error states do not count in
                    // this projection.
                    continue;
                case FERT:
                    Fertilizer fert = (Fertilizer)o;
                    if (fert.getState().isError())
                        return PolygonState.ERROR;
                    else if (fert.isOpened() || fert.isOpenedManually())
                        fertigating = true;
                    break;
                case VALVE:
                    Valve valve = (Valve) o;
                    if (valve.isOpened() || valve.isOpenedManually())
                        irrigating = true;
                    
                    if (valve.getState().isError())
                        return PolygonState.ERROR;
                    else
                        break;
                case MAINVALVE:
                    MainValve mainValve = (MainValve)o;
                        
                    if (mainValve.getState().isError())
                        return PolygonState.ERROR;
                    else if (mainValve.isOpened() || mainValve.isOpenedManually())
                        irrigating = true;
                    
                    break;
                default:
                    // Other object types can only force ERROR; they never mark the polygon as
                    // irrigating.
                    if (o.getGenericState().isError())
                        return PolygonState.ERROR;
                    break;
            }
        }

        if (fertigating)
            return PolygonState.FERTIGATING;
        else if (irrigating)
            return PolygonState.IRRIGATING;
        else
            return PolygonState.IDLE;
    }

}
