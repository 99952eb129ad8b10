/*
 * Represents one modbus connection entry that links an IO slot (type and index) to a modbus
 * element (type, address and bit bitmap) on an MBU. It also records an associated object by type,
 * index and leaf. Each accessor reads or writes one image field by IDD key, with UNKNOWN or 0 as
 * the default when the field is absent. Setters whose argument is an enum call FieldNotifier,
 * while numeric setters only write the value. Identity rests on the ID alone, since equals and
 * hashCode both use it. save authorizes against the filter before adding these fields to the base
 * data.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.ModbusAssociatedType;
import com.evreto.controllers.dream.types.ModbusElementType;
import com.evreto.controllers.dream.types.ModbusIOType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

/**
 * Class that encapsulates the ModbusConnection
 */
public class ModbusConnection extends DeviceObject implements Serializable {
	/** Creates a new modbus connection object */
	public ModbusConnection(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		
		// The sid is rebuilt after the base class stores the fields, so index 5 gives "MODBUS5".
		id.setSid("MODBUS" + id.getIddIndex());
	}
	
	@Override
	public boolean equals(Object another) {
		// instanceof also rejects null, so equals(null) is false.
		if (!(another instanceof ModbusConnection)) return false;
		
		return ((ModbusConnection) another).getId().equals(getId());
	}
	
	@Override public int hashCode() {
		// Hashing the same ID that equals compares keeps the two consistent for hash-based
		// collections.
		return id.hashCode();
	}

	/** @return type of IO that MBU controls */
	public ModbusIOType getIoType() {
		ImageField field = fields.getField(IDD.MODBUS_IO_TYPE);
		// UNKNOWN covers a connection that has no IO type field.
		if (null == field) return ModbusIOType.UNKNOWN;
		return ModbusIOType.fromIDD(field.getIntValue());
	}
	
	public void setIoType(ModbusIOType type) {
		ImageField field = fields.getField(IDD.MODBUS_IO_TYPE);
		if (null == field) return;
		// type must be non-null; once it is written, listeners are notified.
		field.setValue(type.toIDD());
		FieldNotifier.notify(field);
	}
	
	/** @return index of element related to that type of IO */
	public int getIoIndex() {
		ImageField field = fields.getField(IDD.MODBUS_IO_INDEX);
		// 0 means the field is absent.
		if (null == field) return 0;
		return field.getIntValue();
	}
	
	public void setIoIndex(int index) { 
		ImageField field = fields.getField(IDD.MODBUS_IO_INDEX);
		if (null == field) return;
		// Numeric setters like this one do not notify listeners.
		field.setValue(index);
	}
	
	/** @return modbus element type */
	public ModbusElementType getElementType() { 
		ImageField field = fields.getField(IDD.MODBUS_ELEMENT_TYPE);
		if (null == field) return ModbusElementType.UNKNOWN;
		return ModbusElementType.fromIDD(field.getIntValue());
	}
	
	public void setElementType(ModbusElementType type) {
		ImageField field = fields.getField(IDD.MODBUS_ELEMENT_TYPE);
		if (null == field) return;
		field.setValue(type.toIDD());
		FieldNotifier.notify(field);
	}
	
	/** @return the address of element to be read/written */
	public int getElementAddress() {
		ImageField field = fields.getField(IDD.MODBUS_ELEMENT_ADDRESS);
		if (null == field) return 0;
		return field.getIntValue();
	}
	
	public void setElementAddress(int addr) {
		ImageField field = fields.getField(IDD.MODBUS_ELEMENT_ADDRESS);
		if (null == field) return;
		field.setValue(addr);
	}
	
	/**
	 * @return the element bit index bitmap
	 */
	public long getElementBitIndex() {
		ImageField field = fields.getField(IDD.MODBUS_ELEMENT_BIT_INDEX);
		if (null == field) return 0;
		// The bit index is read with getLongValue as a long bitmap, unlike the int fields.
		return field.getLongValue();
	}
	
	public void setElementBitIndex(long bitmap) {
		ImageField field = fields.getField(IDD.MODBUS_ELEMENT_BIT_INDEX);
		if (null == field) return;
		field.setValue(bitmap);
	}
	
	/** @return board index of MBU device*/ 
	public int getMbuNumber() { 
		ImageField field = fields.getField(IDD.MODBUS_MBU_NUMBER);
		if (null == field) return 0;
		return field.getIntValue();
	}
	
	/** @param number board index number **/
	public void setMbuNumber(int number) {
		ImageField field = fields.getField(IDD.MODBUS_MBU_NUMBER);
		if (null == field) return;
		field.setValue(number);
	}
	
	/**
	 * Get the associated object type
	 * @return the associated object type
	 */
	public ModbusAssociatedType getAssociatedType() {
		ImageField field = fields.getField(IDD.MODBUS_ASSOC_TYPE);
		// UNKNOWN is the default when no association field exists.
		if (null == field) return ModbusAssociatedType.UNKNOWN;
		return ModbusAssociatedType.fromIDD(field.getIntValue());
	}
	
	/**
	 * Set the associated object type 
	 * @param type the associated object type
	 */
	public void setAssociatedType(ModbusAssociatedType type) {
		ImageField field = fields.getField(IDD.MODBUS_ASSOC_TYPE);
		if (null == field) return;
		field.setValue(type.toIDD());
		// Listeners are notified only after the new code is written.
		FieldNotifier.notify(field);
	}
	
	public int getAssociatedIndex() {
		ImageField field = fields.getField(IDD.MODBUS_ASSOC_INDEX);
		if (null == field) return 0;
		return field.getIntValue();
	}
	
	public void setAssociatedIndex(int index) {
		ImageField field = fields.getField(IDD.MODBUS_ASSOC_INDEX);
		if (null == field) return;
		field.setValue(index);
	}
	
	public int getAssociatedLeaf() { 
		ImageField field = fields.getField(IDD.MODBUS_ASSOC_LEAF);
		if (null == field) return 0;
		return field.getIntValue();
	}
	
	public void setAssociatedLeaf(int leaf) {
		ImageField field = fields.getField(IDD.MODBUS_ASSOC_LEAF);
		if (null == field) return;
		field.setValue(leaf);
	}
	
	/*
	 * Method for generating Json message describing this object
	 * @param filter the filter/security object
	 * @return the json object describing this object's persistent data
	 */
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this))
			return new JsonBag();
		
		// Enum values are stored as IDD codes, and the MBU is stored under the key "mbu".
		JsonBag ret = super.save(filter)
			.append("ioType", getIoType().toIDD())
			.append("ioIndex", getIoIndex())
			.append("elementAddress", getElementAddress())
			.append("elementType", getElementType().toIDD())
			.append("mbu", getMbuNumber())
			.append("associatedType", getAssociatedType().toIDD())
			.append("associatedIndex", getAssociatedIndex())
			.append("associatedLeaf", getAssociatedLeaf());
		
		return ret;
	}
	
	@Override
	public String getPath(Object... context) {
		// Uses the position inherited from DeviceObject, since this class does not override it.
		return String.format("modbuses[%d]", getPosition());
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
			// Any Throwable, errors included, becomes a plain IllegalArgumentException with no
			// message or cause.
			throw new IllegalArgumentException();
		}
	}
}
