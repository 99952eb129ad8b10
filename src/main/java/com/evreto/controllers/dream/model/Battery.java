package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.BatteryState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

/** The controller's battery: its voltage (field 100) and state (field 101). */
public class Battery extends DeviceObject {

	public Battery(ID id) {
		super(id);
		id.setSid("BAT");
	}
	
	@Override
	public String getName() {
		return "Battery";
	}
	
	public float getVoltage() {
		return getFloatValue(IDD.BATTERY_VOLTAGE);
	}
	
	public BatteryState getState() {
		ImageField field = fields.getField(IDD.BATTERY_STATE);
		if (null == field) return BatteryState.NOT_CONNECTED;
		return BatteryState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.BATTERY_STATE);
		if (null != field) field.setValue(BatteryState.NOT_CONNECTED.toIDD());
	}
	
	@Override
	public String getPath(Object... context) {
		return "battery";
	}
}
