package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.InterfaceType;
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

import org.springframework.util.StringUtils;

/**
 * Controller card interface implementation
 * 
 */
public class Interface extends DeviceObject implements ModbusParent {
	
	/** The RTUs of this interface, held by their position */
	private Map<Integer, RTU> rtus;
	/** The modbus devices of this interface, held by their position */
	private Map<Integer, ModbusDevice> mbus;
	
	/**
	 * Create a new card instance by ID
	 * @param id A non-null ID
	 */
	public Interface(ID id) {
		super(id);
		// TreeMaps keep RTUs and modbus devices ordered by position, so the list views and indexOf
		// follow position order.
		this.rtus = Maps.newTreeMap();
		this.mbus = Maps.newTreeMap();
	}
	
	/**
	 * Override the super's implementation, update sid from the interface address
	 * @param fields A collection of valid fields, including the address of the interface
	 */
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The sid comes from the address, not the position; a missing address field gives "IF0".
		id.setSid(String.format("IF%d", getAddress()));
	}
	
	/**
	 * @return The name of the interface. The name can be null
	 */
	@Override
	public String getName() {
		ImageField field = getNameField();
		if (null == field) return null;
		return field.getValue().toString();
	}
	
	/**
	 * Set a name for the interface and notify about the updated name field.
	 */
	@Override
	public void setName(String name) {
		ImageField field = fields.getField(IDD.CARD_ALIAS);
		if (null == field) return;
		field.setValue(name);
		FieldNotifier.notify(field);
	}
	
	/**
	 * @return The image field that holds the name for this interface
	 */
	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.CARD_ALIAS);
	}
	
	/**
	 * Generates a name for this interface
	 */
	@Override
	public void generateName() {
		// Example: address 5 yields "<type> at 5", where the type comes from its string form.
		setName(String.format("%s at %d", getType(), getAddress()));
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		switch (update.getFieldIndex()) {
		// Only an update to field 104, the state, pulses a hardware state event; other fields
		// raise nothing.
		case IDD.CARD_STATE: Events.pulse(new DeviceStateEvent(id, StateType.HARDWARE));
		default:;
		}
	}
	
	/**
	 * @return The address of the interface, or zero if there is no address field
	 */
	public int getAddress() {
		ImageField field = fields.getField(IDD.CARD_ADDRESS);
		if (null == field)
			return 0;
		return field.getIntValue();
	}
	
	/**
	 * Set the address for this interface
	 */
	public void setAddress(int address) {
		ImageField field = fields.getField(IDD.CARD_ADDRESS);
		if (null != field)
			field.setValue(address);
	}
	
	/**
	 * @return The radio network identification
	 */
	public int getNetId() {
		ImageField field = fields.getField(IDD.CARD_NET_ID);
		if (null == field) 
			return 0;
		return field.getIntValue();
	}
	
	/**
	 * Set the net id for this interface
	 */
	public void setNetId(int netId) {
		ImageField field = fields.getField(IDD.CARD_NET_ID);
		if (null != field)
			field.setValue(netId);
	}
	
	/**
	 * @return The firmware version of the interface of interest
	 */
	public int getFirmware() {
		ImageField field = fields.getField(IDD.CARD_FIRMWARE);
		return null != field ? field.getIntValue() : 0;
	}
	
	/**
	 * @return The type of the interface
	 */
	public InterfaceType getType() {
		ImageField field = fields.getField(IDD.CARD_TYPE);
		if (null == field) return InterfaceType.NONE;
		return InterfaceType.fromIDD(field.getIntValue());
	}
	
	/**
	 * Set the type of the interface, in cases the interface type is not one of the radios, set the net id to 0
	 */
	public void setType(InterfaceType type) {
		ImageField field = fields.getField(IDD.CARD_TYPE);
		if (null != field) {
			// A null type is stored as 0.
			field.setValue(null != type ? type.toIDD() : 0);
			// Only radio types keep their net id. Any other type, including null, resets the net
			// id to 0.
			if (null != type && type.isRadio()) return;
			setNetId(0);
		}
	}
	
	/**
	 * @return Get setup parameter 1, this parameter is a varied meaning parameter, depending on the card interface type. 
	 * The implementer should relay on the card type in order to figure out which parameter is interesting
	 */
	public int getSetupParameter() {
		ImageField field = fields.getField(IDD.CARD_PARAM);
		if (null == field) return 0;
		return field.getIntValue();
	}
	
	/**
	 * Set the setup parameter
	 */
	public void setSetupParameter(int param) {
		ImageField field = fields.getField(IDD.CARD_PARAM);
		if (null != field)
			field.setValue(param);
	}
	
	/**
	 * @return The signature of the card 
	 */
	public String getSignature() {
		return getStringValue(IDD.CARD_SIGNATURE);
	}
	
	/**
	 * Set the signature for this card
	 */
	public void setSignature(String signature) {
		setFieldValue(IDD.CARD_SIGNATURE, signature);
	}
	
	/**
	 * @return The number of RTUs held by this interface
	 */
	public int getNofRtus() {
		return rtus.size();
	}
	

	public InterfaceState getState() {
		return InterfaceState.fromIDD(getIntValue(IDD.CARD_STATE));
	}
	
	public boolean isRFTestMode() {
		return getState() == InterfaceState.RF_TEST;
	}
	
	public boolean isErrorCountingMode() {
		ImageField field = fields.getField(IDD.CARD_MODE);
		if (null == field) return false;
		// Only a stored value of exactly 1 counts as counting mode.
		return field.getIntValue() == 1;
	}
	
	public void setErrorCountingMode(boolean set) {
		ImageField field = fields.getField(IDD.CARD_MODE);
		if (null == field) return;
		field.setValue(set ? 1L : 0L);
	}
	
	public List<Integer> getErrorCounters() {
		List<Integer> list = Lists.newArrayList();
		ImageField field = fields.getField(IDD.CARD_ERROR_COUNT);
		if (null == field) return list;
		try {
			// Field 109 holds comma-separated integers. If any token fails to parse, the whole
			// list is dropped and an empty list is returned. The empty string written by
			// resetErrorCounters gives an empty list.
			for (String s : StringUtils.tokenizeToStringArray(field.getValue().toString(), ",")) 
				list.add(Integer.parseInt(s));
			return list;
		} catch (Exception e) {
			return Lists.newArrayList();
		}
	}
	
	public void resetErrorCounters() {
		ImageField field = fields.getField(IDD.CARD_ERROR_COUNT);
		if (null == field) return;
		field.setValue("");
	}
	
	/**
	 * @return A list of the RTUs by their position
	 */
	public List<RTU> getRtus() {
		// This returns a new list in position order. It may hold null entries for positions
		// cleared by unsetRTU.
		return Lists.newArrayList(rtus.values());
	}
	
	/**
	 * @return The 0-based index in the list of RTUs of the given RTU
	 */
	public int getIndexOf(RTU rtu) {
		try {
			// The result is an index into getRtus, so it equals the RTU's position only when
			// positions run from 0 without gaps.
			return getRtus().indexOf(rtu);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * @return The RTU at the given position, or null if no RTU is found at this position
	 */
	public RTU getRtu(int pos) {
		return rtus.get(pos);
	}
	
	/**
	 * Place the given RTU at its position in the internal RTU collection and set this interface as its card
	 * @param rtu The RTU to be placed, ignored if null
	 */
	public void setRTU(RTU rtu) {
		if (null == rtu) return;
		// An RTU put at a position already in use replaces the old one. The old RTU keeps its card
		// reference.
		rtus.put(rtu.getPosition(), rtu);
		rtu.setCard(this);
	}
	
	/**
	 * Clear the position of the given RTU and detach it from this interface
	 */
	public void unsetRTU(RTU rtu) {
		if (null != rtu) {
			// The position key stays with a null value, so getNofRtus still counts it and getRtus
			// includes the null.
			rtus.put(rtu.getPosition(), null);
			rtu.setCard(null);
		}
	}

	@Override
	public JsonBag save(PassFilter filter) {
		JsonBag bag = super.save(filter)
				.append("mode", getIntValue(IDD.CARD_MODE))
				.append("type", getType().toIDD())
				.append("address", getAddress())
				.append("param1", getSetupParameter())
				.append("param2", getIntValue(IDD.CARD_PARAM2))
				.append("firmware", getFirmware())
				.append("errorCounters", getStringValue(IDD.CARD_ERROR_COUNT))
				.append("rtus", rtus.values())
				.append("signature", getSignature())
				.append("netID", getNetId());
		return bag;
	}
	
	class DummyRtu implements Serializable {}

	@Override
	public String getPath(Object... context) {
		return String.format("interfaces[%d]", getPosition());
	};
	
	@Override
	public Collection<ID> getChildren(ObjectType match) {
		List<ID> ids = Lists.newArrayList();
		if (ObjectType.RTU.equals(match)) {
			// Null slots are skipped. Types other than RTU and MODBUSDEV give an empty list.
			for (RTU rtu : rtus.values())
				if (null != rtu)
					ids.add(rtu.getId());
		} 
		
		else if (ObjectType.MODBUSDEV.equals(match)) {
			for (ModbusDevice mbu : mbus.values())
				if (null != mbu)
					ids.add(mbu.getId());
		}
		
		return ids;
	}

	@Override
	public int getModbusCardNumber() {
		// The modbus card number is 1-based: position 0 gives card 1. The interface is itself the
		// card, so the RTU and plugin numbers are 0.
		return getPosition()+1;
	}

	@Override
	public int getModbusRtuNumber() {
		return 0;
	}

	@Override
	public int getModbusPluginNumber() {
		return 0;
	}

	@Override
	public int getModbusCardAddress() {
		return getAddress();
	}

	@Override
	public int getIndexOf(ModbusDevice mbu) {
		try {
			return getMbus().indexOf(mbu);
		} catch (Exception e) {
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
		if (null == mbu) return ;
		// As with RTUs, a device at a used position replaces the previous one, and unsetMbu leaves
		// a null slot under its position.
		mbus.put(mbu.getPosition(), mbu);
		mbu.setParent(this);		
	}

	@Override
	public void unsetMbu(ModbusDevice mbu) {
		if (null != mbu) {
			mbus.put(mbu.getPosition(), null);
			mbu.setParent(null);
		}	
	}

	
}
