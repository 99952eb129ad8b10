package com.evreto.dream.console.models;

import com.google.common.collect.ImmutableList;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.dream.console.context.Context;

import java.util.List;

/**
 * Object types and objects of one target whose fields a satellite can show (the containers that
 * ImageSatelliteFieldsFilter lets through). Conditions pass only while enabled.
 */
public class ImageSatelliteObjectsFilter implements ImageFilter {

    private static final List<ObjectType> TYPES = ImmutableList.of(
            ObjectType.SATELLITE, ObjectType.INTERFACE, ObjectType.RTU, ObjectType.BATTERY,
            ObjectType.CONTACT, ObjectType.CONDITION, ObjectType.WATERSOURCE, ObjectType.PUMP,
            ObjectType.MAINVALVE, ObjectType.VALVE, ObjectType.WATERMETER, ObjectType.VIRTWATERMETER,
            ObjectType.PM, ObjectType.DP, ObjectType.FILTERSITE, ObjectType.DRAINAGESITE,
            ObjectType.FERTSITE, ObjectType.FERT, ObjectType.ECPH, ObjectType.PROGRAM);

    private ID deviceID;

    public ImageSatelliteObjectsFilter(ID did) {
        this.deviceID = did;
    }

    /**
     * The types in the order a satellite's choices list them.
     */
    public static List<ObjectType> getTypes() {
        return TYPES;
    }

    public boolean accept(ID id) {
        if (id == null || !id.getDeviceID().equals(deviceID)) {
            return false;
        }
        if (!accept(id.getType())) {
            return false;
        }
        if (id.getType() == ObjectType.CONDITION) {
            Condition cond = (Condition) Context.getObject(id);
            return cond != null && cond.isEnabled();
        }
        return true;
    }

    public boolean accept(ObjectType type) {
        return TYPES.contains(type);
    }
}
