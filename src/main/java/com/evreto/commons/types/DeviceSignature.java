package com.evreto.commons.types;

import java.io.Serializable;

/**
 * What a connected device reports about itself: its type, subtype and firmware version.
 */
public class DeviceSignature implements Serializable
{
	private DeviceType type;
	private DeviceSubtype subtype;
	private String firmwareVersion;

	public DeviceSignature(DeviceType type, DeviceSubtype subtype, String firmwareVersion)
	{
		this.type = type;
		this.subtype = subtype;
		this.firmwareVersion = firmwareVersion;
	}

	public DeviceType getType()
	{
		return type;
	}

	public DeviceSubtype getSubtype()
	{
		return subtype;
	}

	public String getFirmwareVersion()
	{
		return firmwareVersion;
	}
}
