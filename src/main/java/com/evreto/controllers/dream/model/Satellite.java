/*
 * Models a satellite device object whose data lives in image fields addressed by IDD indices, plus
 * an in-memory sorted set of output IDs mirrored with the comma-separated SAT_OBJECTS field. The
 * set is rebuilt from that field when fields are loaded or when a state update touches it. The
 * output mutators write the set back into the field and notify listeners, so the two stay in step
 * both ways. Line association, validity, JSON export and user-facing paths all resolve each stored
 * ID against the owning device's image, and skip IDs that no longer resolve.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.ModbusDataConversionType;
import com.evreto.controllers.dream.types.SatelliteState;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.PassFilterIDD;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class Satellite extends DeviceObject implements IO, ModbusCapable, Serializable {
    private static Logger log = Logger.getLogger(Satellite.class.getName());

    /**
     * A tree set keeps IDs sorted, so outputs2string writes them in the same order whatever order
     * they were added in.
     */
    private Set<ID> outputs = Sets.newTreeSet();

    public Satellite(ID id) {
        super(id);
    }

    @Override
    public boolean isSettings(int index) {
        return false;
    }

    @Override
    public String getDisplayString() {
        return "Satellite " + id.getIddIndex();
    }

    @Override
    public void setFields(Collection<ImageField> col) {
        super.setFields(col);
        // The sid is derived after the base class has loaded the fields; an IDD index of 3 gives
        // "SAT3".
        id.setSid("SAT" + id.getIddIndex());
        // Parsing runs after super.setFields so it reads the newly loaded SAT_OBJECTS value.
        parseOutputs();
    }

    @Override
    public void handleStateUpdate(StateUpdateEvent event) throws DreamException {
        super.handleStateUpdate(event);
        // Only updates to the outputs field rebuild the set; other field updates leave it
        // untouched.
        if (event.getFieldIndex() == IDD.SAT_OBJECTS) {
            parseOutputs();
        }
    }

    // Field 102 holds the comma-separated list of output IDs
    private void parseOutputs() {
        try {
            // The set is cleared first, so a missing field, a null value, or an exception from the
            // cast or from makeIDs all leave it empty rather than holding stale IDs.
            outputs.clear();
            ImageField outputField = fields.getField(IDD.SAT_OBJECTS);
            if (outputField == null) return;
            String s = (String) outputField.getValue();
            if (s == null) return;
            outputs.addAll(IDUtils.makeIDs(getDeviceID(), s));
        } catch (Exception e) {
            log.error("parseOutputs failed", e);
        }
    }

    @Override
    public String getName() {
        ImageField of = getNameField();
        if (of == null) return null;
        return of.getValue().toString();
    }

    @Override
    public void setName(String s) {
        ImageField field = fields.getField(IDD.SAT_ALIAS);
        if (field != null) {
            field.setValue(s);
            // Listeners are notified only when the alias field exists; otherwise the rename is
            // silently dropped.
            FieldNotifier.notify(field);
        }
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(IDD.SAT_ALIAS);
    }

    @Override
    public void generateName() {
        // Position is zero-based, so the first satellite is named "Satellite 1".
        setName(String.format("Satellite %d", getPosition() + 1));
    }

    @Override
    public Collection<ID> getAssociatedLines() {
        Set<ID> ids = Sets.newHashSet();
        DeviceImage image = device.getImage();
        // Unresolved IDs are skipped. A satellite output that lists this one back, or a condition
        // whose target is this one, is not descended into, which stops a direct two-way reference
        // from recursing back here.
        for (ID oid : outputs) {
            DeviceObject object = image.getObject(oid);
            if (object == null) continue;
            if (object instanceof Satellite) {
                Satellite s = (Satellite) object;
                if (s.getOutputs().contains(id)) continue;
            } else if (object instanceof Condition) {
                Condition c = (Condition) object;
                if (id.equals(c.getTarget())) continue;
            }
            ids.addAll(object.getAssociatedLines());
        }
        return ids;
    }

    @Override
    public boolean isValid() {
        // Returns false on the first output that does not resolve in the image; an empty output
        // set counts as valid.
        DeviceImage image = device.getImage();
        for (ID oid : outputs) {
            if (image.getObject(oid) == null) return false;
        }
        return true;
    }

    public void reset() {
        // Empties both the set and the stored string, then notifies listeners of the field.
        outputs.clear();
        ImageField outputField = fields.getField(IDD.SAT_OBJECTS);
        if (outputField != null) outputField.setValue("");
        FieldNotifier.notify(fields.getField(IDD.SAT_OBJECTS));
    }

    /**
     * Returns the internal set itself, so changes made through it are not written back to the
     * field.
     */
    public Set<ID> getOutputs() {
        return outputs;
    }

    public void setOutputs(Set<ID> outs) {
        ImageField outputField = fields.getField(IDD.SAT_OBJECTS);
        // With no outputs field, the set is left as it was.
        if (outputField == null) return;
        // The copy is taken before clearing, so passing getOutputs() itself does not wipe the
        // input before it is re-added.
        Set<ID> copy = Sets.newTreeSet(outs);
        outputs.clear();
        outputs.addAll(copy);
        outputField.setValue(outputs2string());
        FieldNotifier.notify(outputField);
    }

    public void addOutput(ID id) {
        ImageField outputField = fields.getField(IDD.SAT_OBJECTS);
        if (outputField == null) return;
        outputs.add(id);
        outputField.setValue(outputs2string());
        FieldNotifier.notify(outputField);
    }

    public void removeOutput(ID id) {
        ImageField outputField = fields.getField(IDD.SAT_OBJECTS);
        if (outputField == null) return;
        outputs.remove(id);
        outputField.setValue(outputs2string());
        FieldNotifier.notify(outputField);
    }

    private String outputs2string() {
        StringBuffer buf = new StringBuffer();
        for (ID id : outputs) {
            // A comma goes before every ID but the first, so IDs a, b, c give "a,b,c" and an empty
            // set gives an empty string.
            if (!buf.toString().isEmpty()) buf.append(",");
            buf.append(id.toString());
        }
        return buf.toString();
    }

    @Override
    public boolean isOutput() {
        return true;
    }

    @Override
    public int getInterfaceNumber() {
        // Each address getter returns 0 when its field is absent.
        ImageField of = fields.getField(IDD.SAT_CARD);
        if (of == null) return 0;
        return of.getIntValue();
    }

    @Override
    public int getIoNumber() {
        ImageField of = fields.getField(IDD.SAT_OUT);
        if (of == null) return 0;
        return of.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        ImageField of = fields.getField(IDD.SAT_RTU);
        if (of == null) return 0;
        return of.getIntValue();
    }

    @Override
    public int getPlugNumber() {
        ImageField of = fields.getField(IDD.SAT_PLUG_NUM);
        if (of == null) return 0;
        return of.getIntValue();
    }

    @Override
    public int getMbuNumber() {
        ImageField of = fields.getField(IDD.SAT_MBU_NUM);
        if (of == null) return 0;
        return of.getIntValue();
    }

    @Override
    public int getGlobalMbuNumber() {
        ImageField of = fields.getField(IDD.SAT_MODBUSDEV_ID);
        if (of == null) return 0;
        return of.getIntValue();
    }

    @Override
    public long getValueSize() {
        return 0;
    }

    @Override
    public ModbusDataConversionType getConversionType() {
        return null;
    }

    @Override
    public void setInterfaceNumber(int card) {
        // These address setters write the field without calling FieldNotifier, unlike the output
        // and name mutators.
        ImageField of = fields.getField(IDD.SAT_CARD);
        if (of != null) of.setValue(card);
    }

    @Override
    public void setIoNumber(int io) {
        ImageField of = fields.getField(IDD.SAT_OUT);
        if (of != null) of.setValue(io);
    }

    @Override
    public void setRtuNumber(int card) {
        ImageField of = fields.getField(IDD.SAT_RTU);
        if (of != null) of.setValue(card);
    }

    @Override
    public void setPlugNumber(int plug) {
        ImageField of = fields.getField(IDD.SAT_PLUG_NUM);
        if (of != null) of.setValue(plug);
    }

    @Override
    public void setMbuNumber(int mbu) {
        ImageField of = fields.getField(IDD.SAT_MBU_NUM);
        if (of != null) of.setValue(mbu);
    }

    @Override
    public void setGlobalMbuNumber(int mbu) {
        ImageField of = fields.getField(IDD.SAT_MODBUSDEV_ID);
        if (of != null) of.setValue(mbu);
    }

    @Override
    public void setValueSize(long size) {

    }

    @Override
    public void setConversionType(ModbusDataConversionType ctype) {

    }

    @Override
    public boolean isModbus() {
        // A missing MBU field reads as 0, so such a satellite is not Modbus.
        return getMbuNumber() > 0;
    }

    @Override
    public boolean isOpened() {
        return getState().isOpened();
    }

    @Override
    public boolean isOpenedManually() {
        return getState().equals(SatelliteState.OPENED_MANUALLY);
    }

    @Override
    public boolean isAnalog() {
        // getAnalogSensorIndex always returns 0 here, so this is always false.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return null;
    }

    @Override
    public void setAnalogSensor(Sensor p) {

    }

    @Override
    public int getAnalogSensorIndex() {
        return 0;
    }

    @Override
    public void resetState() {
        ImageField of = fields.getField(IDD.SAT_STATE);
        // Writing NOT_CONNECTED matches what getState reports when the state field is missing.
        if (of != null) of.setValue(SatelliteState.NOT_CONNECTED.toIDD());
    }

    public SatelliteState getState() {
        ImageField of = fields.getField(IDD.SAT_STATE);
        if (of == null) return SatelliteState.NOT_CONNECTED;
        return SatelliteState.fromIDD(of.getIntValue());
    }

    @Override
    public GenericState getGenericState() {
        return getState();
    }

    @Override
    public JsonBag save(PassFilter pf) {
        // An object the filter rejects yields an empty bag, without even the base fields.
        if (pf != null && !pf.auth(this)) return new JsonBag();
        JsonBag json = super.save(pf);
        json.append("card", getInterfaceNumber());
        json.append("rtu", getRtuNumber());
        json.append("plugin", getPlugNumber());
        json.append("mbu", getMbuNumber());
        json.append("output", getIoNumber());
        if (device != null) {
            DeviceImage image = device.getImage();
            // Members start as an empty list, so the key is present even when no output resolves.
            // An IDD pass filter gets raw IDs and any other filter gets object paths.
            json.append("members", Lists.newArrayList());
            for (final ID id : outputs) {
                final DeviceObject o = image.getObject(id);
                if (o != null) json.push("members", pf instanceof PassFilterIDD ? o.getId().toString() : o.getPath());
            }
        }
        return json;
    }

    @Override
    public String getPath(Object... path) {
        // The path comes only from position, for example position 2 gives "satellites[2]"; the
        // path arguments are ignored.
        return String.format("satellites[%d]", getPosition());
    }

    @Override
    public Object getUserValueAt(int i, int position, String prop) {
        // The outputs field is shown as the paths of its resolvable objects; every other index is
        // handled by the base class.
        if (i == IDD.SAT_OBJECTS) {
            DeviceImage image = device.getImage();
            List<String> paths = Lists.newArrayList();
            for (ID id : outputs) {
                DeviceObject object = image.getObject(id);
                if (object != null) paths.add(object.getPath());
            }
            return paths;
        }
        return super.getUserValueAt(i, position, prop);
    }
}
