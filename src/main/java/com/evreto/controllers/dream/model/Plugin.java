/*
 * Models one plugin slot on an RTU and keeps the Modbus devices attached to it in a map keyed by
 * device position. Its card, RTU and plugin numbers are stored in image fields; setRtu copies the
 * parent RTU's card index and position into those fields. The card address is instead read live
 * from the linked RTU. The ModbusParent methods answer from these fields and from the map, and
 * save writes the same values into a JsonBag.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.PluginState;
import com.evreto.controllers.dream.types.PluginType;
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
import java.util.Map;

/**
 * Instances are normally linked into the tree through RTU.setPlugin, which stores the plugin under
 * its position and then calls setRtu.
 */
public class Plugin extends DeviceObject implements ModbusParent, Serializable {
	private RTU rtu;
	/**
	 * Sorted by position, so getMbus lists devices in ascending slot order; a slot released by
	 * unsetMbu keeps its key with a null value.
	 */
	private Map<Integer,ModbusDevice> mbus;
	
	public Plugin(ID id) {
		super(id);
		mbus = Maps.newTreeMap();
	}
	
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// Runs after super.setFields so that getPosition reads the new index field; a plugin index
		// of 3 gives the id "PLUGIN3".
		id.setSid(String.format("PLUGIN%d", getPosition()));
	}
	
	@Override
	public int getPosition() {
		ImageField field = fields.getField(IDD.PLUGIN_INDEX);
		return field != null ? field.getIntValue() : 0;
	}

	@Override
	public void setPosition(int index) {
		ImageField field = fields.getField(IDD.PLUGIN_INDEX);
		if( field != null ) 
			field.setValue(index);
	}
	
	@Override
	public String getName() {
		return id.getSid();
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		// A filter that rejects this plugin yields an empty bag rather than null; a null filter
		// lets everything through.
		if( filter != null && !filter.auth(this) ) 
			return new JsonBag();
		JsonBag bag = super.save(filter)
							.append("type", getIntValue(IDD.PLUGIN_TYPE))
							.append("card", getCardAddress())
							.append("rtu", getRtuIndex())
							.append("plugin", getPosition())
							.append("signature", getSignature());
		return bag;
	}
	
	@Override
	public void postProcessUpdate(StateUpdateEvent evt) throws DreamException {
		switch( evt.getFieldIndex() ) {
		// Only a change to the state field raises a communication-state event; other field updates
		// are ignored here.
		case IDD.PLUGIN_STATE: // plugin status changed
			Events.pulse(new DeviceStateEvent(id, StateType.COMM));
			break;
		}
	}
	
	public int getCardIndex() {
		ImageField field = fields.getField(IDD.PLUGIN_CARD);
		return field != null ? field.getIntValue() : 0;
	}
	
	public void setCardIndex(int index) {
		ImageField field = fields.getField(IDD.PLUGIN_CARD);
		if( field != null ) 
			field.setValue(index);
	}
	
	public int getRtuIndex() {
		ImageField field = fields.getField(IDD.PLUGIN_RTU);
		return field != null ? field.getIntValue() : 0;
	}
	
	public void setRtuIndex(int index) {
		ImageField field = fields.getField(IDD.PLUGIN_RTU);
		if( field != null )
			field.setValue(index);
	}
	
	public PluginType getType() {
		ImageField field = fields.getField(IDD.PLUGIN_TYPE);
		if( field == null )
			return PluginType.NONE;
		return PluginType.fromIDD(field.getIntValue());
	}
	
	public void setType(PluginType type) {
		ImageField field = fields.getField(IDD.PLUGIN_TYPE);
		if( field != null )
			field.setValue(type != null ? type.toIDD() : 0);
	}
	
	public int getSetupParameter() {
		ImageField field = fields.getField(IDD.PLUGIN_PARAM);
		if( field == null ) return 0;
		return field.getIntValue();
	}
	
	public void setSetupParameter(int val) {
		ImageField field = fields.getField(IDD.PLUGIN_PARAM);
		if( field != null )
			field.setValue(val);
	}
	
	public String getSignature() {
		return getStringValue(IDD.PLUGIN_SIGNATURE);
	}
	
	public void setSignature(String signature) {
		setFieldValue(IDD.PLUGIN_SIGNATURE, signature);
	}
	
	public int getNofMbus() {
		// Counts released slots too, because unsetMbu leaves null entries in the map.
		return mbus.size();
	}
	
	public PluginState getState() {
		ImageField field = fields.getField(IDD.PLUGIN_STATE);
		if( field == null )
			return PluginState.UNUSED;
		return PluginState.fromIDD(field.getIntValue());
	}
	
	public int getCardAddress() {
		// Taken from the linked RTU at call time, so it is 0 until setRtu has been given a
		// non-null RTU.
		return rtu == null ? 0 : rtu.getCardAddress();
	}
	
	public RTU getRtu() {
		return rtu;
	}
	
	public void setRtu(RTU rtu) {
		// Passing null clears the link but keeps the card and RTU indices already held in the
		// fields.
		this.rtu = rtu;
		if( rtu != null ) {
			setCardIndex(rtu.getCardIndex());
			setRtuIndex(rtu.getPosition());
		}
	}
	
	@Override
	public Collection<ID> getChildren(ObjectType match) {
		List<ID> ids = Lists.<ID>newArrayList();
		if( ! ObjectType.MODBUSDEV.equals(match) ) 
			return ids;
		// unset slots hold null entries
		for( ModbusDevice mbu : mbus.values() )
			if( mbu != null )
				ids.add(mbu.getId());
		return ids;
	}

	@Override
	public int getModbusCardNumber() {
		return getCardIndex();
	}

	@Override
	public int getModbusRtuNumber() {
		return getRtuIndex();
	}

	@Override
	public int getModbusPluginNumber() {
		return getPosition();
	}

	@Override
	public int getModbusCardAddress() {
		return getCardAddress();
	}

	@Override
	public int getIndexOf(ModbusDevice mbu) {
		try {
			// The index is into the position-sorted list, nulls included: with devices at
			// positions 2 and 5, the device at 5 gives 1.
			return getMbus().indexOf(mbu);
		}
		catch(Exception e ) {
			return -1;
		}
	}

	@Override
	public List<ModbusDevice> getMbus() {
		return Lists.newArrayList(mbus.values());
	}

	@Override
	public ModbusDevice getMbu(int pos) {
		return mbus.get(pos);
	}

	@Override
	public void setMbu(ModbusDevice mbu) {
		if( mbu == null ) return;
		// A device added at a position already in use replaces the earlier entry without detaching
		// it.
		mbus.put(mbu.getPosition(), mbu);
		mbu.setParent(this);
	}

	@Override
	public void unsetMbu(ModbusDevice mbu) {
		if( mbu != null ) {
			mbus.put(mbu.getPosition(), null);
			mbu.setParent(null);
		}
	}
}
