/*
 * Represents a modbus device (MBU) under a ModbusParent card, with its own settings held in image
 * fields. setParent copies the parent's card, RTU and plug numbers into those fields.
 * getConnectedObjects then matches those parent numbers and this device's position against every
 * IO in the image, and getAssociatedLines joins the lines of the matched objects. The parent
 * reference also drives getPath, getCardAddress and remove. A device without a parent therefore
 * has a null path, card address 0 and no connected objects. Updates to the state field raise a
 * communication-state event.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.ModbusDeviceFunction;
import com.evreto.controllers.dream.types.ModbusDeviceState;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Class that encapsulates the ModbusDevice
 */
public class ModbusDevice extends DeviceObject implements Serializable {
	/** modbus parent object as a POJO */
	private ModbusParent parent;

	/** Creates a new ModbusDevice object */
	public ModbusDevice(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The sid is set once fields are stored, so index 2 gives "MODBUSDEV2".
		id.setSid("MODBUSDEV" + id.getIddIndex());
	}
	
	@Override
	public boolean equals(Object another) {
		if (!(another instanceof ModbusDevice)) return false;
		
		return ((ModbusDevice) another).getId().equals(getId());
	}
	
	@Override public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public int getPosition() {
		// Position is read from the MBU field, not from the ID, and getConnectedObjects compares
		// it with each IO's MBU number.
		ImageField field = fields.getField(IDD.MODBUSDEV_MBU);
		return (null != field) ? field.getIntValue() : 0;
	}
	
	@Override
	public void setPosition(int position) {
		ImageField field = fields.getField(IDD.MODBUSDEV_MBU);
		// Changing the position changes which IOs getConnectedObjects matches.
		if (null != field) field.setValue(position);
	}
	
	@Override 
	public String getName() { 
		ImageField field = getNameField();
		if (null == field) return null;
		return field.getValue().toString();
	}
	
	@Override
	public void setName(String name) {
		ImageField field = fields.getField(IDD.MODBUSDEV_ALIAS);
		if (null == field) return;
		field.setValue(name);
		FieldNotifier.notify(field);
	}
	
	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.MODBUSDEV_ALIAS);
	}
	
	@Override 
	public GenericState getGenericState() { return getState(); }
	
	@Override
	public Collection<ID> getAssociatedLines() {
		// A hash set stores a line shared by several connected objects only once, and its order is
		// not defined.
		Set<ID> set = Sets.newHashSet();
		DeviceImage image = device.getImage();
		for (ID oid : getConnectedObjects()) {
			DeviceObject object = image.getObject(oid);
			// Connected IDs that no longer resolve in the image are skipped.
			if (null == object) continue;
			set.addAll(object.getAssociatedLines());
		}
		return set;
	}

	/**
	 * Method for generating Json message describing this object
	 * @param filter the filter/security object
	 * @return the json object describing this object's persistent data
	 */
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this))
			return new JsonBag();
		
		// "card" is the parent's card address, not the stored card index, and "type" is the raw
		// field value.
		JsonBag ret = super.save(filter)
				.append("type", getIntValue(IDD.MODBUSDEV_TYPE))
				.append("card", getCardAddress())
				.append("rtu", getRtuIndex())
				.append("plugin", getPlugIndex())
				.append("mbu", getPosition());
		
		return ret;
	}

	@Override
	public String getPath(Object... context) {
		// A parent with path "p" that places this device at index 1 gives "p.mbus[1]".
		return parent != null 
				? String.format("%s.mbus[%d]", parent.getPath(), parent.getIndexOf(this))
				: null;
	}
	
	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		switch (update.getFieldIndex()) { 
		// Only state field updates raise a COMM DeviceStateEvent; other fields are ignored.
		case IDD.MODBUSDEV_STATE:
			Events.pulse(new DeviceStateEvent(id, StateType.COMM));
			break;
		}
	}
	
	/**
	 * Method for removing this object from controller's image
	 */
	@Override
	public void remove() {
		// The device detaches from its parent first, so the parent stops listing it before the
		// base removal runs.
		if (parent != null) parent.unsetMbu(this);
		super.remove();
	}
	
	/** @return the card index of this modbus device */
	public int getCardIndex() {
		ImageField field = fields.getField(IDD.MODBUSDEV_CARD);
		return (null != field) ? field.getIntValue() : 0;
	}
	
	/** @param cardIndex the desired card index*/
	private void setCardIndex(int cardIndex) {
		// This setter is private, so the card index changes only through setParent.
		ImageField field = fields.getField(IDD.MODBUSDEV_CARD);
		if (null != field) field.setValue(cardIndex);
	}
	
	/** @return the RTU index of this modbus device */
	public int getRtuIndex() {
		ImageField field = fields.getField(IDD.MODBUSDEV_RTU);
		return (null != field) ? field.getIntValue() : 0;
	}	
	
	/** @param rtuIndex the desired RTU index */
	private void setRtuIndex(int rtuIndex) {
		ImageField field = fields.getField(IDD.MODBUSDEV_RTU);
		if (null != field) field.setValue(rtuIndex);
	}	
	
	/** @return the plug index of this modbus device */
	public int getPlugIndex() {
		ImageField field = fields.getField(IDD.MODBUSDEV_PLUG_NUM);
		return (null != field) ? field.getIntValue() : 0;
	}
	
	/**
	 * Set the plugin index of this mbu
	 * @param plugIndex the desired plugin index
	 */
	public void setPlugIndex(int plugIndex) {
		ImageField field = fields.getField(IDD.MODBUSDEV_PLUG_NUM);
		if (null != field) field.setValue(plugIndex);
	}
	
	/** @return the state of this modbus device */
	public ModbusDeviceState getState() {
		ImageField field = fields.getField(IDD.MODBUSDEV_STATE);
		if (null == field) return ModbusDeviceState.UNUSED;
		return ModbusDeviceState.fromIDD(field.getIntValue());
	}
	
	/** @return the MBUs card address */
	public int getCardAddress() {
		// The address comes from the parent rather than from a field, and is 0 when there is no
		// parent.
		return parent == null ? 0 : parent.getModbusCardAddress();
	}
	
	/** @return the parent of this modbus device as a generic POJO */
	public ModbusParent getParent() {
		return parent;
	}
	
	/**
	 * Sets the Generic POJO parent
	 * @param parent the GenericParent as a POJO
	 */
	public void setParent(ModbusParent parent) {
		// A null parent is stored, but the copied card, RTU and plug values in the fields stay as
		// they were.
		this.parent = parent;
		
		// Propagate the parent indexes to the device object
		if (null != parent) {
			setCardIndex(parent.getModbusCardNumber());
			setRtuIndex(parent.getModbusRtuNumber());
			// setPlugIndex is public, so the plug value can later diverge from the parent's.
			setPlugIndex(parent.getModbusPluginNumber());
		}
	}
	
	public String getDescription() {
		return getStringValue(IDD.MODBUSDEV_DESC);
	}
	
	public void setDescription(String description) {
		setFieldValue(IDD.MODBUSDEV_DESC, description);
	}
	
	public ObjectType getAssosiatedObjectType() {
		ImageField field = fields.getField(IDD.MODBUSDEV_ASSOC_TYPE);
		if (null == field) return ObjectType.UNKNOWN;
		// The stored code is decoded against the DREAM device type.
		return ObjectType.fromIDD(DeviceType.DREAM, field.getIntValue());
	}
	
	public void setAssosiatedObjectType(ObjectType type) {
		ImageField field = fields.getField(IDD.MODBUSDEV_ASSOC_TYPE);
		if (null == field) return;
		field.setValue(type.toIDD());
		// Listeners are notified after the type code is written.
		FieldNotifier.notify(field);
	}
	
	public int getAssosiatedObjectIndex() {
		ImageField field = fields.getField(IDD.MODBUSDEV_ASSOC_INDEX);
		return (null != field) ? field.getIntValue() : 0;
	}
	
	public void setAssosiatedObjectIndex(int index) {
		setFieldValue(IDD.MODBUSDEV_ASSOC_INDEX, index);
	}

	public ModbusDeviceFunction getFunction() {
		ImageField field = fields.getField(IDD.MODBUSDEV_FUNC);
		// NONE is the default when there is no function field.
		if (null == field) return ModbusDeviceFunction.NONE;
		return ModbusDeviceFunction.fromIDD(field.getIntValue());
	}
	
	public void setFunction(ModbusDeviceFunction func) {
		ImageField field = fields.getField(IDD.MODBUSDEV_FUNC);
		if (field == null) return;
		field.setValue(func.toIDD());
		FieldNotifier.notify(field);
	}
	
	public int getAnaoutIndex() {
		ImageField field = fields.getField(IDD.MODBUSDEV_ANAOUT);
		return (null != field) ? field.getIntValue() : 0;
	}
	
	public void setAnaoutIndex(int index) {
		setFieldValue(IDD.MODBUSDEV_ANAOUT, index);
	}
	
	@Override
	public boolean setUserValueAt(int tab, int col, String value) {
		try {
			// The only branch is default, so every tab goes to the base implementation.
			switch (tab) {
			default:
				return super.setUserValueAt(tab, col, value);
			}
		} catch (Throwable ex) {
			// Any Throwable becomes a plain IllegalArgumentException with no message or cause.
			throw new IllegalArgumentException();
		}
	}
	
	public List<ID> getConnectedObjects() {
		List<ID> ios = Lists.newArrayList();
		// Without a device or a parent there is nothing to match, so the list is empty.
		if (null == device || null == parent) return ios;
		int cid = parent.getModbusCardNumber();
		int rid = parent.getModbusRtuNumber();
		int pid = parent.getModbusPluginNumber();
		int pos = getPosition();
		DeviceImage image = device.getImage();
		// Scans every IO in the image. With parent card 1, RTU 2, plug 3 and position 4, only IOs
		// wired to 1/2/3/4 are collected. A MainValve always reports MBU 0, so it can match only a
		// device at position 0.
		for (IO io : image.getIterable(IO.class)) {
			if (io.getInterfaceNumber() == cid && io.getRtuNumber() == rid && 
				io.getPlugNumber() == pid && io.getMbuNumber() == pos) {
				ios.add(io.getId());
			}
		}
		return ios;
	}
}
