/*
 * Filters object IDs for a single device, deciding which of its objects are accepted. accept(ID)
 * rejects null IDs and IDs of other devices, applies extra checks for water sources and
 * conditions, then, except for conditions, defers to accept(ObjectType). That second method is a
 * fixed per-type rule in which the container-like types depend on the includeContainers flag.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;

public class ImageSatellitesFilter implements ImageFilter {

    private ID deviceID;
    /**
     * Defaults to true, so the one-argument constructor accepts water sources, lines, filter sites
     * and fert sites.
     */
    private boolean includeContainers = true;

    public ImageSatellitesFilter(ID did) {
        this.deviceID = did;
    }

    public ImageSatellitesFilter(ID did, boolean includeContainers) {
        this.deviceID = did;
        this.includeContainers = includeContainers;
    }

    public boolean accept(ID id) {
        if (id == null) {
            return false;
        }

        if (!id.getDeviceID().equals(deviceID)) {
            return false;
        }

        switch (id.getType()) {
            case WATERSOURCE:
                // A water source with no pumps, or one the context cannot resolve, is rejected
                // here; otherwise it falls through to the type rule, which returns
                // includeContainers.
                WaterSource source = (WaterSource) Context.getObject(id);
                if (source == null || source.getPumps().isEmpty()) {
                    return false;
                }
                break;
            // Conditions are decided entirely here and never reach accept(ObjectType). They pass
            // only on a dream device with the conditions option enabled, and only if the resolved
            // condition is enabled; an unresolved condition is rejected.
            case CONDITION:
                if (!id.getDeviceType().isDream()) {
                    return false;
                }
                if (!Helper.isOptionEnabled(IDD.DREAM_CONDITIONS)) {
                    return false;
                }

                Condition cond = (Condition) Context.getObject(id);
                return cond != null ? cond.isEnabled() : false;
        }

        return accept(id.getType());
    }

    public boolean accept(ObjectType objectType) {
        switch (objectType) {
            case WATERSOURCE:
            case LINE:
            case FILTERSITE:
            case FERTSITE:
                return includeContainers;
            case CROP:
            case PLOT:
            case SENSORSITE:
            case WATERMETER:
            case FERTMETER:
            case DP:
            case PM:
            case VIRTWATERMETER:
            case SENSOR:
            case CONTACT:
            case INTERFACE:
            case RTU:
            case PROGRAM:
            case DAVIS:
            case BATTERY:
            case VALVEGROUP:
                return false;
            // Any type not listed above, including one added to ObjectType later, is accepted.
            default:
                return true;
        }

    }


}
