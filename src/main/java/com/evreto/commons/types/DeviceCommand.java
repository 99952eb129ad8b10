package com.evreto.commons.types;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * A command sent to a device: its numeric command code followed by parameters in order, e.g.
 * code 2 with the program index stops that program.
 */
public class DeviceCommand implements Serializable
{
	private ID deviceID;
	private int code;
	private List<Object> params = Lists.newArrayList();

	public DeviceCommand(ID deviceID, int code)
	{
		this.deviceID = deviceID;
		this.code = code;
	}

	public DeviceCommand appendParam(Object param)
	{
		params.add(param);
		return this;
	}

	public ID getDeviceID()
	{
		return deviceID;
	}

	public int getCode()
	{
		return code;
	}

	public List<Object> getParams()
	{
		return params;
	}

	@Override
	public String toString()
	{
		return String.format("command %d %s to %s", code, params, deviceID);
	}
}
