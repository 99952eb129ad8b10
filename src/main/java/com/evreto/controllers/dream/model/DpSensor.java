/*
 * A DP input attached to a filter site that can hand its wiring over to a linked analog Sensor.
 * While a sensor is linked, the card, RTU, plug and input getters return the sensor's numbers
 * instead of the DP_ fields, but the setters still write only the DP_ fields. setAnalogSensor
 * stores the reference, writes the sensor's IDD index into DP_SENSOR_ID and registers this object
 * as the sensor's delegate. The float level is saved as the setpoint. save and getUserValueAt
 * expose the sensor's current reading only when a positive sensor index and a sensor reference are
 * both present.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.DpSensorState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

public class DpSensor extends DeviceObject implements IO, Levelable, Serializable {
    private FilterSite site;
    /**
     * The linked analog sensor. When it is non-null, it overrides the DP_ wiring fields in the
     * wiring getters.
     */
    private Sensor sensor;

    public DpSensor(ID id) {
        super(id);
    }

    public FilterSite getSite() {
        return site;
    }

    public void setSite(FilterSite site) {
        this.site = site;
        ImageField f = fields.getField(IDD.DP_SITE);
        // Mirrors the site's IDD index into DP_SITE, or 0 when the site is cleared.
        if (f != null) f.setValue(site != null ? site.getId().getIddIndex() : 0);
    }

    @Override
    public DeviceObject getLocation() {
        if (site == null) return null;
        return site;
    }

    @Override
    public void setFields(Collection<ImageField> fields) {
        super.setFields(fields);

        // Rebuilt after super.setFields as "DP" plus the IDD index; index 4 gives "DP4".
        id.setSid("DP" + id.getIddIndex());
    }

    @Override
    public String getName() {
        ImageField f = getNameField();
        if (f == null) return null;
        return f.getValue().toString();
    }
    
    @Override
    public void setName(String name) {
        ImageField f = fields.getField(IDD.DP_ALIAS);
        if (f != null) {
            f.setValue(name);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public void generateName() {
        if (site == null) return;
        // A central site at position 0 yields "Central filter site 1 DP". With no site the name is
        // left unchanged.
        setName(String.format("%s filter site %d DP", site.isCentral() ? "Central" : "Local", site.getPosition()+1));
    }
    
    @Override
    public ImageField getNameField() {
        return fields.getField(IDD.DP_ALIAS);
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        if (site == null) return Lists.newArrayList();
        return site.getAssociatedLines();
    }

    @Override
    public float getLevel() {
        ImageField f = fields.getField(IDD.DP_LEVEL);
        // Read as a float, and 0 when the field is missing. save writes this value as
        // "dpSetpoint".
        return f != null ? f.getFloatValue() : 0;
    }

    @Override
    public void setLevel(float v) {
        ImageField f = fields.getField(IDD.DP_LEVEL);
        if (f != null) {
            f.setFloatValue(v);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public int getInterfaceNumber() {
        // The sensor's numbers win when one is linked. A value written by setInterfaceNumber is
        // therefore not read back until the sensor is cleared; the same holds for the other three
        // getters.
        if (sensor != null) return sensor.getInterfaceNumber();
        ImageField f = fields.getField(IDD.DP_CARD);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getIoNumber() {
        if (sensor != null) return sensor.getIoNumber();
        ImageField f = fields.getField(IDD.DP_INP);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        if (sensor != null) return sensor.getRtuNumber();
        ImageField f = fields.getField(IDD.DP_RTU);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getPlugNumber() {
        if (sensor != null) return sensor.getPlugNumber();
        ImageField f = fields.getField(IDD.DP_PLUG_NUM);
        return f == null ? 0 : f.getIntValue();
    }

    /**
     * No modbus unit, so this always returns 0 and setMbuNumber ignores writes.
     */
    @Override
    public int getMbuNumber() { return 0; }

    @Override
    public void setInterfaceNumber(int v) {
        ImageField f = fields.getField(IDD.DP_CARD);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setIoNumber(int v) {
        ImageField f = fields.getField(IDD.DP_INP);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setRtuNumber(int v) {
        ImageField f = fields.getField(IDD.DP_RTU);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setPlugNumber(int v) {
        ImageField f = fields.getField(IDD.DP_PLUG_NUM);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setMbuNumber(int v) {
    }

    @Override public boolean isModbus() {
        return false;
    }

    @Override
    public void resetState() {
        ImageField f = fields.getField(IDD.DP_STATE);
        // Resets to NOT_CONNECTED, but getState reads a missing field as OFF.
        if (f != null) f.setValue(DpSensorState.NOT_CONNECTED.toIDD());
    }

    public DpSensorState getState() {
        ImageField f = fields.getField(IDD.DP_STATE);
        if (f == null) return DpSensorState.OFF;
        return DpSensorState.fromIDD(f.getIntValue());
    }

    @Override
    public GenericState getGenericState() { return getState(); }

    @Override
    public boolean isOpened() {
        // Which state codes count as open is decided by DpSensorState.isOpened.
        return getState().isOpened();
    }

    @Override
    public boolean isOpenedManually() {
        // Here the manual case is the ON state.
        return getState().equals(DpSensorState.ON);
    }

    @Override
    public boolean isAnalog() {
        // True when DP_SENSOR_ID holds a positive index even if the sensor reference is null, so
        // save and getUserValueAt also check the reference.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return sensor;
    }

    @Override
    public void setAnalogSensor(Sensor s) {
        sensor = s;
        ImageField f = fields.getField(IDD.DP_SENSOR_ID);
        if (f != null) {
            // Stores the sensor's IDD index, or 0 to unlink, and notifies listeners.
            f.setValue(s != null ? s.getId().getIddIndex() : 0);
            FieldNotifier.notify(f);
        }
        // The delegate is set only when linking. Unlinking leaves the previous sensor pointing
        // back at this object.
        if (s != null) sensor.setDelegate(this);
    }

    @Override
    public int getAnalogSensorIndex() {
        ImageField f = fields.getField(IDD.DP_SENSOR_ID);
        return f != null ? f.getIntValue() : 0;
    }

    @Override
    public JsonBag save(PassFilter f) {
        // Builds a new bag rather than extending super.save. The analog block is added only with
        // both a positive index and a sensor reference, and "sensor" holds the sensor's position,
        // not its IDD index.
        JsonBag b = new JsonBag(f);
        b.append("uid", id.getUid());
        b.append("name", getName());
        b.append("state", getState().toIDD());
        b.append("card", getInterfaceNumber());
        b.append("rtu", getRtuNumber());
        b.append("plugin", getPlugNumber());
        b.append("input", getIoNumber());
        if (isAnalog() && sensor != null) {
            b.append("sensor", sensor.getPosition());
            b.append("dpSetpoint", getLevel());
            b.append("dpCurrent", sensor.getCurrentValue());
        }
        return b;
    }

    @Override
    public String getPath(Object... args) {
        return site != null ? String.format("%s.dpSensor", site.getPath()) : null;
    }

    @Override
    public Object getUserValueAt(int tag, int index, String defaultValue) {
        // A tag with no field returns defaultValue before the switch, so DP_CURRENT also needs its
        // own field to be present.
        ImageField f = fields.getField(tag);
        if (f == null) return defaultValue;
        switch (tag) {
            // current reading of the attached analog sensor
            case IDD.DP_CURRENT:
                // Answers from the live sensor's current value instead of the stored field.
                // Without a usable sensor it returns the string "0".
                return isAnalog() && sensor != null ? sensor.getCurrentValue() : "0";
            default:
                // Every other tag gets the field's own user value at the given index.
                return f.getUserValueAt(index);
        }
    }
}
