/*
 * A downstream valve output attached to a filter site, following the same pattern as the other
 * site-bound IO objects. Configuration and state are kept in DS_ image fields looked up by IDD
 * tag, and the parent filter site is held as a direct reference. setFilterSite stores the
 * reference and mirrors the site's IDD index, or 0, into DS_SITE. Location, associated lines, the
 * generated name and the path depend on that reference and return null or empty without it.
 * Whether the valve is opened is decided by the decoded DownstreamValveState itself, and save
 * extends the superclass JSON with the wiring numbers.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.DownstreamValveState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class DownstreamValve extends DeviceObject implements IO {
    /**
     * Parent filter site. In this class only setFilterSite writes it, together with the DS_SITE
     * field.
     */
    private FilterSite site;

    public DownstreamValve(ID id) {
        super(id);
    }

    @Override
    public void setFields(Collection<ImageField> fields) {
        super.setFields(fields);
        // Rebuilt after super.setFields as "DS" plus the IDD index; index 2 gives "DS2".
        id.setSid("DS" + id.getIddIndex());
    }

    @Override
    public DeviceObject getLocation() {
        if (site == null) return null;
        return site;
    }

    @Override
    public String getName() {
        ImageField f = getNameField();
        if (f == null) return null;
        return f.getValue().toString();
    }
    
    @Override
    public void setName(String name) {
        ImageField f = fields.getField(IDD.DS_ALIAS);
        if (f != null) {
            f.setValue(name);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public void generateName() {
        if (site == null) return;
        // Uses the 1-based site position, so a local site at position 1 yields "Local filter site
        // 2 DS valve"; with no site the name is left unchanged.
        setName(String.format("%s filter site %d DS valve", site.isCentral() ? "Central" : "Local", site.getPosition()+1));
    }
    
    @Override
    public ImageField getNameField() {
        return fields.getField(IDD.DS_ALIAS);
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        // Returns a fresh empty list rather than null while no site is set.
        if (site == null) return Lists.newArrayList();
        return site.getAssociatedLines();
    }

    public FilterSite getFilterSite() {
        return site;
    }

    public void setFilterSite(FilterSite site) {
        this.site = site;
        ImageField f = fields.getField(IDD.DS_SITE);
        // Writes 0 when the site is cleared. A missing DS_SITE field leaves only the reference
        // changed.
        if (f != null) f.setValue(site != null ? site.getId().getIddIndex() : 0);
    }

    @Override
    public boolean isOutput() { return true; }

    @Override
    public int getInterfaceNumber() {
        ImageField f = fields.getField(IDD.DS_CARD);
        // A missing wiring field reads as 0 here and in the output, RTU and plug getters.
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getIoNumber() {
        ImageField f = fields.getField(IDD.DS_OUT);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        ImageField f = fields.getField(IDD.DS_RTU);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getPlugNumber() {
    	ImageField f = fields.getField(IDD.DS_PLUG_NUM);
    	return f == null ? 0 : f.getIntValue();
    }

    /**
     * No modbus unit, so this always returns 0 and setMbuNumber ignores writes.
     */
    @Override
    public int getMbuNumber() { return 0; }

    @Override
    public void setInterfaceNumber(int v) {
        ImageField f = fields.getField(IDD.DS_CARD);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setIoNumber(int v) {
        ImageField f = fields.getField(IDD.DS_OUT);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setRtuNumber(int v) {
        ImageField f = fields.getField(IDD.DS_RTU);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setPlugNumber(int v) {
        ImageField f = fields.getField(IDD.DS_PLUG_NUM);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setMbuNumber(int v) {
    }

    @Override public boolean isModbus() { return false; }

    @Override
    public void resetState() {
        ImageField f = fields.getField(IDD.DS_STATE);
        // Resets to NOT_CONNECTED, but getState reads a missing field as CLOSED.
        if (f != null) f.setValue(DownstreamValveState.NOT_CONNECTED.toIDD());
    }

    public DownstreamValveState getState() {
        ImageField f = fields.getField(IDD.DS_STATE);
        if (f == null) return DownstreamValveState.CLOSED;
        return DownstreamValveState.fromIDD(f.getIntValue());
    }

    @Override
    public boolean isOpened() {
        // Which state codes count as open is decided by DownstreamValveState.isOpened, not here.
        return getState().isOpened();
    }

    @Override
    public boolean isOpenedManually() {
        return getState().equals(DownstreamValveState.OPENED_MANUALLY);
    }

    @Override
    public boolean isAnalog() {
        // getAnalogSensorIndex always returns 0 in this class, so this is always false.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return null;
    }

    @Override
    public void setAnalogSensor(Sensor s) {
    }

    @Override
    public int getAnalogSensorIndex() {
        return 0;
    }

    @Override
    public GenericState getGenericState() { return getState(); }

    @Override
    public JsonBag save(PassFilter f) {
        // The base JSON plus the wiring under "card", "rtu", "plugin" and "output".
        JsonBag b = super.save(f);
        b.append("card", getInterfaceNumber());
        b.append("rtu", getRtuNumber());
        b.append("plugin", getPlugNumber());
        b.append("output", getIoNumber());
        return b;
    }

    @Override
    public String getPath(Object... args) {
        // Gives the site's path plus ".dsValve", or null when no site is set.
        return site != null ? String.format("%s.dsValve", site.getPath()) : null;
    }
}
