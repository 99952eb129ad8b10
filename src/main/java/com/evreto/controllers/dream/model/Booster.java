/*
 * A booster output whose configuration and state live in image fields looked up by IDD tag, while
 * its parent fertilizer site is held as a direct reference. setSite stores that reference and
 * writes the site's IDD index, or 0, into the BOOSTER_SITE field. Location, associated lines, the
 * generated name and the path all come from the reference, and fall back to null or an empty list
 * while no site is attached. The wiring numbers (card, RTU, plug, output) are read and written
 * through their fields, with 0 when a field is absent. The state is decoded from BOOSTER_STATE,
 * and save extends the superclass JSON with the wiring numbers.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.BoosterState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class Booster extends DeviceObject implements IO {
    /**
     * Parent site. In this class only setSite writes it, so loading fields alone leaves it null
     * and the site-derived methods return null or empty.
     */
    private FertSite site;

    public Booster(ID id) {
        super(id);
    }

    @Override
    public void setFields(Collection<ImageField> fields) {
        super.setFields(fields);
        // Runs after super.setFields, so the short id is rebuilt as "B" plus the IDD index each
        // time fields are loaded; index 3 gives "B3".
        id.setSid("B" + id.getIddIndex());
    }

    @Override
    public DeviceObject getLocation() {
        if (site == null) return null;
        return site;
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        // An unattached booster returns a fresh empty list rather than null, so callers can
        // iterate without a null check.
        if (site == null) return Lists.newArrayList();
        return site.getAssociatedLines();
    }

    public FertSite getSite() {
        return site;
    }

    public void setSite(FertSite site) {
        this.site = site;
        ImageField f = fields.getField(IDD.BOOSTER_SITE);
        // Writes 0 when the site is cleared. If the field set has no BOOSTER_SITE field, only the
        // reference changes.
        if (f != null) f.setValue(site != null ? site.getId().getIddIndex() : 0);
    }

    @Override
    public String getName() {
        ImageField f = getNameField();
        if (f == null) return null;
        // The stored alias is returned through toString, whatever type the field holds.
        return f.getValue().toString();
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(IDD.BOOSTER_ALIAS);
    }

    @Override
    public boolean isOutput() { return true; }

    @Override
    public int getInterfaceNumber() {
        ImageField f = fields.getField(IDD.BOOSTER_CARD);
        // A missing field reads as 0 here and in the RTU, output and plug getters.
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getIoNumber() {
        ImageField f = fields.getField(IDD.BOOSTER_OUT);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        ImageField f = fields.getField(IDD.BOOSTER_RTU);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getPlugNumber() {
    	ImageField f = fields.getField(IDD.BOOSTER_PLUG_NUM);
    	return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getMbuNumber() { return 0; }

    @Override
    public void setInterfaceNumber(int v) {
        ImageField f = fields.getField(IDD.BOOSTER_CARD);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setIoNumber(int v) {
        ImageField f = fields.getField(IDD.BOOSTER_OUT);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setRtuNumber(int v) {
        ImageField f = fields.getField(IDD.BOOSTER_RTU);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setPlugNumber(int v) {
        ImageField f = fields.getField(IDD.BOOSTER_PLUG_NUM);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setMbuNumber(int v) {
    }

    @Override public boolean isModbus() { return false; }

    @Override
    public boolean isOpened() {
        BoosterState s = getState();
        // Both automatic and manual opening count as opened. isOpenedManually narrows this to the
        // manual case.
        return s.equals(BoosterState.OPENED) || s.equals(BoosterState.OPENED_MANUALLY);
    }

    @Override
    public boolean isOpenedManually() {
        return getState().equals(BoosterState.OPENED_MANUALLY);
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
    public void resetState() {
    	ImageField f = fields.getField(IDD.BOOSTER_STATE);
    	// Resets to NOT_CONNECTED, but getState reads a missing field as CLOSED, not
    	// NOT_CONNECTED.
    	if (f != null) f.setValue(BoosterState.NOT_CONNECTED.toIDD());
    }

    public BoosterState getState() {
        ImageField f = fields.getField(IDD.BOOSTER_STATE);
        if (f == null) return BoosterState.CLOSED;
        return BoosterState.fromIDD(f.getIntValue());
    }

    @Override
    public GenericState getGenericState() { return getState(); }

    @Override
    public void generateName() {
        if (site == null) return;
        // Uses the 1-based site position. A central site at position 0 yields "Central fert site 1
        // booster"; with no site the name is left unchanged.
        setName(String.format("%s fert site %d booster", site.isCentral() ? "Central" : "Local", site.getPosition()+1));
    }

    @Override
    public void setName(String name) {
        ImageField f = fields.getField(IDD.BOOSTER_ALIAS);
        if (f != null) {
            f.setValue(name);
            // Listeners are notified only when the alias field exists and has been written.
            FieldNotifier.notify(f);
        }
    }

    @Override
    public JsonBag save(PassFilter f) {
        // Starts from the base JSON and adds the wiring under "card", "rtu", "plugin" and
        // "output".
        JsonBag b = super.save(f);
        b.append("card", getInterfaceNumber());
        b.append("rtu", getRtuNumber());
        b.append("plugin", getPlugNumber());
        b.append("output", getIoNumber());
        return b;
    }

    @Override
    public String getPath(Object... args) {
        // Nests under the site's path, so a site path "s" gives "s.booster"; null while
        // unattached.
        return site != null ? String.format("%s.booster", site.getPath()) : null;
    }
}
