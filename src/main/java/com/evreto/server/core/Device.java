package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * A controller: the object of container 1 (index 0 in field signatures) and the image of its
 * other objects. Its ID is the device ID, whose index is the serial number.
 */
public class Device extends DeviceObject {
	private static Logger log = Logger.getLogger(Device.class);

	/** First line of a saved image. */
	public static final String IMAGE_HEADER = "IMAGE";

	private final DeviceImage image = new DeviceImage(this);
	private boolean online;
	private TimeZone timeZone = TimeZone.getDefault();

	public Device(ID id) {
		super(id);
		this.device = this;
	}

	public DeviceImage getImage() { return image; }

	public DeviceType getType() { return id.getDeviceType(); }

	public DeviceSubtype getSubtype() { return DeviceSubtype.UNKNOWN; }

	public void setSubtype(DeviceSubtype subtype) { }

	@Override
	public ImageField getNameField() { return fields.getField(IDD.DREAM_DREAM_NAME); }

	@Override
	public String getName() {
		ImageField field = getNameField();
		return field == null ? id.getSid() : String.valueOf(field.getValue());
	}

	/** @return the serial number kept in the image (field 249), 0 for an image without one */
	public int getSerialNumber() {
		ImageField field = fields.getField(IDD.DREAM_SERIAL_NUMBER);
		return field == null ? 0 : field.getIntValue();
	}

	/** Keeps a replaced serial number in the image; the caller re-keys the ID. */
	public void setSerialNumber(int serial) { setFieldValue(IDD.DREAM_SERIAL_NUMBER, serial); }

	/** @return "version.revision" of the firmware (fields 196 and 197) */
	public String getFirmwareVersion() {
		return String.format("%d.%d", getIntValue(IDD.DREAM_VERSION), getIntValue(IDD.DREAM_REVISION));
	}

	/** @return the controller's clock in milliseconds (field 210 holds seconds) */
	public long getCurrentTime() {
		ImageField field = fields.getField(IDD.DREAM_CURRENT_TIME);
		return field == null ? 0 : field.getLongValue() * 1000;
	}

	@Override
	public boolean isOnline() { return online; }

	public void setOnline(boolean online) { this.online = online; }

	public TimeZone getTimeZone() { return timeZone; }

	public void setTimeZone(TimeZone timeZone) {
		if (timeZone != null) this.timeZone = timeZone;
	}

	public boolean isUsaUnits() { return getIntValue(IDD.DREAM_USA_UNITS) != 0; }

	public void setUsaUnits(boolean usa) { setFieldValue(IDD.DREAM_USA_UNITS, usa); }

	/** @return the water accumulation units held in the given field */
	public Units getUnits(int index) {
		return Units.fromWaterAccUnitsIDD(getIntValue(index), isUsaUnits());
	}

	public List<AlarmType> getAlarmTypes() { return Lists.newArrayList(); }

	public boolean isAreaExtendedReady() { return false; }

	@Override
	public String getPath(Object... context) { return "device"; }

	/**
	 * Applies state updates of this device: each new value goes into its object's field (at the
	 * array position the signature ends with, if any), then the object handles the update.
	 * Updates of unknown objects or fields are skipped.
	 */
	public void updateStates(Collection<StateUpdateEvent> updates) {
		for (StateUpdateEvent update : updates) {
			DeviceObject object = image.getObject(update.getObjectID());
			if (object == null) continue;
			String signature = update.getFieldSignature();
			int pos = 0;
			int colon = signature.lastIndexOf(':');
			if (colon > signature.lastIndexOf('.')) {
				pos = Integer.parseInt(signature.substring(colon + 1));
				signature = signature.substring(0, colon);
			}
			ImageField field = null;
			for (ImageField f : object.getImageFields())
				if (f.getSignature().equals(signature)) field = f;
			if (field == null || pos >= field.getLength()) continue;
			field.setValueAt(pos, update.getValue());
			try {
				object.handleStateUpdate(update);
			} catch (DreamException e) {
				log.warn(e.getMessage());
			}
		}
	}

	/**
	 * Writes the image as text: a header line "IMAGE", device type and ID index, then the lines of
	 * the fields of the device and of every object (see {@link DeviceObject#save(OutputStream)}).
	 */
	@Override
	public void save(OutputStream os) throws IOException {
		Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		w.write(String.format("%s\t%s\t%d\n", IMAGE_HEADER, getType().name(), id.getIddIndex()));
		writeFields(w, getImageFields());
		for (DeviceObject object : image.getObjects())
			writeFields(w, object.getImageFields());
		writeFields(w, image.getOtherFields());
		w.flush();
	}
}
