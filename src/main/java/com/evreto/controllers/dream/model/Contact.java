/*
 * An input contact whose wiring, function, level, state and linked sensor index live in IDD image
 * fields, while its contact type lives in a separate ContactPrefs object created from the IDD
 * index. Its name and path come from its position rather than from a parent site. Linking a valve
 * calls back into the valve so each refers to the other. Linking a sensor stores the reference and
 * writes the sensor's IDD index into CONTACT_SENSOR_ID. It counts as modbus when its MBU number is
 * positive, while the modbus value size and conversion type are fixed no-op stubs. save builds its
 * JSON from scratch instead of extending the superclass output.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.ContactFunction;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.controllers.dream.types.ModbusDataConversionType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;

public class Contact extends DeviceObject implements IO, ModbusCapable, Levelable, Serializable {
    /**
     * Holds the contact type. setPrefs can replace it, and getType and setType always act on
     * whichever prefs object is current.
     */
    private ContactPrefs prefs;
    private Valve controlledValve;
    private Sensor sensor;

    public Contact(ID id) {
        super(id);
        // The sid is set once here rather than in setFields; IDD index 5 gives prefs for index 5
        // and the sid "CON5".
        prefs = new ContactPrefs(id.getIddIndex());
        id.setSid("CON" + id.getIddIndex());
    }

    public ContactPrefs getPrefs() {
        return prefs;
    }

    public void setPrefs(ContactPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public String getName() {
        ImageField f = getNameField();
        if (f == null) return null;
        return f.getValue().toString();
    }
    
    @Override
    public void setName(String name) {
        ImageField f = fields.getField(IDD.CONTACT_ALIAS);
        if (f != null) {
            f.setValue(name);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public ImageField getNameField() {
        return fields.getField(IDD.CONTACT_ALIAS);
    }

    @Override
    public void generateName() {
    	// The position is 0-based and the name 1-based, so position 0 yields "Contact 1".
    	setName(String.format("Contact %d", getPosition()+1));
    }

    public ContactType getType() {
        return prefs.getType();
    }

    public void setType(ContactType type) {
        prefs.setType(type);
    }

    public ContactFunction getFunction() {
        ImageField f = fields.getField(IDD.CONTACT_FUNCTION);
        // A missing function field reads as NONE.
        if (f == null) return ContactFunction.NONE;
        return ContactFunction.fromIDD(f.getIntValue());
    }

    public void setFunction(ContactFunction func) {
        ImageField f = fields.getField(IDD.CONTACT_FUNCTION);
        if (f != null) {
            // Stored as its IDD code. Calling toIDD needs a non-null func, or a
            // NullPointerException is thrown.
            f.setValue(func.toIDD());
            FieldNotifier.notify(f);
        }
    }

    @Override
    public float getLevel() {
        ImageField f = fields.getField(IDD.CONTACT_LEVEL);
        // A missing level field reads as 0.
        return f != null ? f.getFloatValue() : 0;
    }

    @Override
    public void setLevel(float v) {
        ImageField f = fields.getField(IDD.CONTACT_LEVEL);
        if (f != null) {
            // Written through the float setter, so the value keeps its fraction when stored.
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
        ImageField f = fields.getField(IDD.CONTACT_CARD);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getIoNumber() {
        ImageField f = fields.getField(IDD.CONTACT_INP);
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getRtuNumber() {
        ImageField f = fields.getField(IDD.CONTACT_RTU);
        return f == null ? 0 : f.getIntValue();
    }


    @Override
    public int getPlugNumber() { 
    	ImageField f = fields.getField(IDD.CONTACT_PLUG_NUM);
    	return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getMbuNumber() { 
    	ImageField f = fields.getField(IDD.CONTACT_MBU_NUM);
    	return f == null ? 0 : f.getIntValue();
    }

    @Override
    public int getGlobalMbuNumber() {
        ImageField f = fields.getField(IDD.CONTACT_MODBUSDEV_ID);
        // This is the modbus device id, kept in a separate field from the per-unit MBU number that
        // isModbus checks.
        return f == null ? 0 : f.getIntValue();
    }

    @Override
    public void setInterfaceNumber(int v) {
        ImageField f = fields.getField(IDD.CONTACT_CARD);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setIoNumber(int v) {
        ImageField f = fields.getField(IDD.CONTACT_INP);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setRtuNumber(int v) {
        ImageField f = fields.getField(IDD.CONTACT_RTU);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setPlugNumber(int v) {
    	ImageField f = fields.getField(IDD.CONTACT_PLUG_NUM);
    	if (f != null) {
    		f.setValue(v);
    	}
    }

    @Override
    public void setMbuNumber(int v) {
        ImageField f = fields.getField(IDD.CONTACT_MBU_NUM);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public void setGlobalMbuNumber(int v) {
        ImageField f = fields.getField(IDD.CONTACT_MODBUSDEV_ID);
        if (f != null) {
            f.setValue(v);
        }
    }

    @Override
    public boolean isModbus() {
        // Modbus status follows the MBU number only: 0 or a missing field means not modbus, and
        // MBU 2 means modbus.
        return getMbuNumber() > 0;
    }

    @Override
    public boolean isOpened() {
        ImageField f = fields.getField(IDD.CONTACT_STATE);
        if (f == null) return false;
        // Only a raw state of 1 counts as opened. Any other code, or a missing field, reads as not
        // opened.
        return f.getIntValue() == 1;
    }

    @Override
    public boolean isOpenedManually() {
        return false; // not a valve
    }

    @Override
    public boolean isAnalog() {
        // True when CONTACT_SENSOR_ID holds a positive index, whether or not the sensor reference
        // has been set.
        return getAnalogSensorIndex() > 0;
    }

    @Override
    public Sensor getAnalogSensor() {
        return sensor;
    }

    @Override
    public void setAnalogSensor(Sensor s) {
        sensor = s;
        ImageField f = fields.getField(IDD.CONTACT_SENSOR_ID);
        if (f != null) {
            // The reference and the stored index are updated together, with 0 meaning unlinked.
            // Listeners are then notified.
            f.setValue(s != null ? s.getId().getIddIndex() : 0);
            FieldNotifier.notify(f);
        }
    }

    @Override
    public int getAnalogSensorIndex() {
        ImageField f = fields.getField(IDD.CONTACT_SENSOR_ID);
        return f != null ? f.getIntValue() : 0;
    }

    @Override
    public void resetState() {
    	ImageField f = fields.getField(IDD.CONTACT_STATE);
    	// The reset value matches what getState returns when the field is missing.
    	if (f != null) f.setValue(InputState.NOT_CONNECTED.toIDD());
    }

    public InputState getState() {
        ImageField f = fields.getField(IDD.CONTACT_STATE);
        if (f == null) return InputState.NOT_CONNECTED;
        return InputState.fromIDD(f.getIntValue());
    }

    @Override
    public GenericState getGenericState() {
        return getState();
    }

    @Override
    public JsonBag save(PassFilter f) {
        // Builds a new bag instead of calling super.save, so only these keys are written. The
        // state is saved as its IDD code and the type as its enum ordinal, so reordering
        // ContactType changes the saved numbers.
        JsonBag b = new JsonBag(f);
        b.append("uid", id.getUid());
        b.append("card", getInterfaceNumber());
        b.append("rtu", getRtuNumber());
        b.append("plugin", getPlugNumber());
        b.append("mbu", getMbuNumber());
        b.append("input", getIoNumber());
        b.append("name", getName());
        b.append("state", getState().toIDD());
        b.append("type", getType().ordinal());
        b.append("sensor", getAnalogSensorIndex());
        return b;
    }

    @Override
    public String getPath(Object... args) {
        // Uses the 0-based position, so position 0 gives "contacts[0]" while the generated name
        // says "Contact 1".
        return String.format("contacts[%d]", getPosition());
    }

    public Valve getControlledValve() {
        return controlledValve;
    }

    public void setControlledValve(Valve controlledValve) {
        this.controlledValve = controlledValve;
        // Back-links the valve to this contact. Passing null clears only this side, and the
        // previous valve keeps its control contact.
        if (this.controlledValve != null) this.controlledValve.setControlContact(this);
    }

    /**
     * Value size is fixed at 0 and the conversion type at null. The matching setters ignore their
     * arguments.
     */
    @Override public long getValueSize() {
        return 0;
    }

    @Override public ModbusDataConversionType getConversionType() {
        return null;
    }

    @Override public void setValueSize(long n) {
    }

    @Override public void setConversionType(ModbusDataConversionType type) {
    }
}
