/*
 * Specializes the Dream controller for the SAPIR device type. It decodes and encodes the subtype
 * field with SAPIR as the type, and it names the device by its alias, falling back to the type
 * name. It reads the version and revision fields to decide whether the extended-area feature is
 * available. It builds the list of supported alarm types, dropping the EC and pH failure alarms
 * for Sapir 2 Mini subtypes.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;

import java.util.List;

public class Sapir extends Dream {

	public Sapir(ID id) {
		super(id);
	}
	
	@Override
	public DeviceType getType() {
		return DeviceType.SAPIR;
	}
	
	@Override
	public DeviceSubtype getSubtype() {
		ImageField field = fields.getField(IDD.DREAM_SUBTYPE);
		if( field == null ) return DeviceSubtype.UNKNOWN;
		// A missing subtype field yields UNKNOWN; otherwise the raw value is mapped through the
		// SAPIR-specific table.
		return DeviceSubtype.fromIDD(DeviceType.SAPIR, field.getIntValue());
	}
	
	@Override
	public void setSubtype(DeviceSubtype subtype) {
		ImageField field = fields.getField(IDD.DREAM_SUBTYPE);
		if( field != null ) { 
			// The field is only written and passed to FieldNotifier when it exists; otherwise the
			// call changes nothing.
			field.setValue(subtype.toIDD(DeviceType.SAPIR));
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public String getName() {
		ImageField field = getNameField();
		if( field == null )
			return DeviceType.SAPIR.toString();
		String value = field.getValue().toString();
		// An alias field holding an empty string still falls back to the device type name.
		return ((value != null) && (value.length() > 0)) ? value : DeviceType.SAPIR.toString();
	}

	@Override
	public boolean isAreaExtendedReady() {
		int version = 0;
		int revision = 0;
		ImageField field = getField(IDD.DREAM_VERSION);
		if( field != null )
			version = field.getIntValue();
		field = getField(IDD.DREAM_REVISION);
		if( field != null )
			revision = field.getIntValue();
		// Version 1 needs revision 106 or later; any later version is ready. A missing field
		// counts as 0.
		return (version > 1) || ((version == 1) && (revision >= 106)) ? true : false;
	}
	
	@Override
	public List<AlarmType> getAlarmTypes() {
		// listAlarmTypes builds a new mutable list on every call, so removing entries for a Mini
		// does not affect later calls or other devices.
		List<AlarmType> types = listAlarmTypes();
		if( getSubtype().isSapir2Mini() ) {
			types.remove(AlarmType.EC_FAILURE);
			types.remove(AlarmType.PH_FAILURE);
		}
		return types;
	}
	
	private List<AlarmType> listAlarmTypes() {
		// Each alarm type appears once, so a single remove call clears it from the list.
		return Lists.newArrayList(AlarmType.DEVICE_OFFLINE,
				  				  AlarmType.DEVICE_FROZEN,
				  				  AlarmType.LINE_FROZEN,
				  				  AlarmType.LOW_BATTERY,
				  				  AlarmType.RTU_LOW_BATTERY,
				  				  AlarmType.RTU_COMM,
				  				  AlarmType.RTU_OVERLOAD,
				  				  AlarmType.LOW_PRESSURE,
				  				  AlarmType.NO_WATER_PRESSURE,
				  				  AlarmType.DP_LOOPING,
				  				  AlarmType.NO_FERT,
				  				  AlarmType.WATER_HIGH_FLOW,
				  				  AlarmType.WATER_LOW_FLOW,
				  				  AlarmType.WATER_LEAK,
				  				  AlarmType.FERT_LEAK,
				  				  AlarmType.OUT_SHORT,
				  				  AlarmType.PERIPH_COMM,
				  				  AlarmType.NO_AC,
				  				  AlarmType.PERIPH_NO_AC,
				  				  AlarmType.NET_PROTECTION,
				  				  AlarmType.ILLEGAL_CARD,
				  				  AlarmType.EC_FAILURE,
				  				  AlarmType.PH_FAILURE,
				  				  AlarmType.REPEATED_FLOW,
				  				  AlarmType.RAIN_DELAY,
				  				  AlarmType.FROST_ACTIVE,
				  				  AlarmType.DEAD_VALVE,
				  				  AlarmType.DISCONNECTED_SOLENOID,
				  				  AlarmType.REPETITIVE_EVENT,
				  				  AlarmType.PERIPH_CONFIG);
	}
}
