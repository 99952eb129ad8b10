package com.evreto.controllers.dream.model;

import com.evreto.commons.types.AlarmClearType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.DeviceObject;

/**
 * An alarm the controller holds. Its descriptor (field 100) is, comma separated: the alarm type's
 * code, the container and index of the object that raised it, and the time it was raised
 * (seconds).
 */
public class Alarm extends DeviceObject {

	public Alarm(ID id) {
		super(id);
		id.setSid("A" + id.getIddIndex());
	}
	
	public AlarmType getType() {
		return AlarmType.fromIDD(getDeviceID().getDeviceType(), (int) getDescriptor(0));
	}
	
	@Override
	public String getName() { return getType().name(); }
	
	/** @return the object that raised the alarm, the device itself for a device alarm */
	public ID getOrigin() {
		int container = (int) getDescriptor(1);
		if (container == 0 || container == IDD.CONTAINER_DEVICE) return getDeviceID();
		return new ID(getDeviceID(), container, (int) getDescriptor(2));
	}
	
	public DeviceObject getOriginObject() {
		return null == device ? null : device.getImage().getObject(getOrigin());
	}
	
	/** @return the time the alarm was raised, in milliseconds */
	public long getTime() { return getDescriptor(3) * 1000L; }
	
	public DeviceAlarm toDeviceAlarm() {
		return new DeviceAlarm(id, getOrigin(), getType(), true);
	}
	
	/**
	 * @return the cancel-alarm command clearing this alarm (1 and its index), every alarm of its
	 * type (2 and the type's code) or all alarms (0, 0)
	 */
	public DeviceCommand buildClearCommand(AlarmClearType type) {
		DeviceCommand command = new DeviceCommand(getDeviceID(), IDD.CMD_CANCEL_ALARM);
		switch (type) {
		case INDIVIDUAL: return command.appendParam(1).appendParam(id.getIddIndex());
		case TYPE: return command.appendParam(2).appendParam((int) getDescriptor(0));
		default: return command.appendParam(0).appendParam(0);
		}
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("alarms[%d]", getPosition());
	}
	
	private long getDescriptor(int pos) {
		String descriptor = getStringValue(IDD.ALARM_DESCRIPTOR);
		String[] items = null == descriptor ? new String[0] : descriptor.split(",");
		return pos < items.length && !items[pos].trim().isEmpty() ? Long.parseLong(items[pos].trim()) : 0;
	}
}
