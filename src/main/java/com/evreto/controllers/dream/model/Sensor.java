/*
 * Presents one analog sensor as a typed view over its image fields, each addressed by an IDD
 * index. Most getters read a field and return a fixed default when the field is absent. Most
 * setters write the field and then announce the change through FieldNotifier. Threshold values and
 * names, and the user site name, live in SensorPrefs: thresholds are written both to their image
 * fields and to the prefs, but read back only from the prefs. The site kind (Davis, Pessl or user)
 * comes from the meteo flag and the datasource string, and it decides naming, site identity and
 * whether the site name can be edited. getState combines the stored state with the thresholds, and
 * save flattens the sensor into a JsonBag.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.ModbusDataConversionType;
import com.evreto.controllers.dream.types.SensorBase;
import com.evreto.controllers.dream.types.SensorCalculationType;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.springframework.util.StringUtils;

public class Sensor extends DeviceObject implements IO, ModbusCapable, Measureable, Loggable, Serializable {
	/**
	 * Per-sensor settings kept outside the image fields. The constructor creates them from the IDD
	 * index, and setPrefs can replace them.
	 */
	private SensorPrefs prefs;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private DeviceObject delegate;

	public Sensor(final ID id) {
		super(id);
		prefs = new SensorPrefs(id.getIddIndex());
	}

	public SensorPrefs getPrefs() {
		return prefs;
	}

	public void setPrefs(final SensorPrefs prefs) {
		this.prefs = prefs;
	}

	@Override
	public void setFields(final Collection<ImageField> fields) {
		// This runs after super.setFields, so the SID is left in the "AS" + IDD index form, e.g.
		// index 3 gives "AS3".
		super.setFields(fields);
		// Overriding the default SID
		id.setSid("AS" + id.getIddIndex());
	}
	
	public ID getSiteID() {
		// SiteID is different among different sites
		return new ID(getDeviceID(), IDD.CONTAINER_SENSOR_SITE, getSiteName().hashCode());
	}
	
	public SiteType getSiteType() {
		// Davis is tested before Pessl, so a sensor that has the meteo flag set and "PESSL" in its
		// datasource reports DAVIS.
		if (isDavis()) {
			return SiteType.DAVIS;
		}
		if (isPessl()) {
			return SiteType.PESSL;
		}
		return SiteType.USER;
	}

	public void setSiteName(final String siteName) {
		// Davis and Pessl site names are immutable
		if (!isDavis() && !isPessl()) {
			prefs.setSite(siteName);
		}
	}

	public String getSiteName() {
		// The name is resolved in this order: "Davis", then the site ID parsed from a Pessl
		// datasource, then a non-empty stored name, then "Virtual" or "Default".
		if (isDavis()) {
			return "Davis";
		}
		if (isPessl()) {
			return getDatasourceID();
		}
		final String name = prefs.getSite();
		if (!StringUtils.isEmpty(name)) {
			return name;
		}
		return isVirtual() ? "Virtual" : "Default";
	}

	@Override
	public String getName() {
		// Returns null when the ANALOG_ALIAS field is absent. setName writes to that same field.
		final ImageField field = getNameField();
		if (field == null) {
			return null;
		}
		return field.getValue().toString();
	}
	@Override
	public void setName(final String name) {
		final ImageField field = fields.getField(IDD.ANALOG_ALIAS);
		if (field != null) {
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.ANALOG_ALIAS);
	}

	@Override
	public void generateName() {
		// A Davis, Pessl or virtual sensor is named after its type: a type named WIND_SPEED gives
		// "wind_speed", then "Wind_speed", then "Wind speed". A physical sensor at position 0
		// becomes "Analog sensor 1".
		if (isDavis() || isPessl() || isVirtual()) {
			String name = StringUtils.capitalize(getType().name().toLowerCase());
			name = StringUtils.replace(name, "_", " ");
			setName(name);
		} else {
			setName(String.format("Analog sensor %d", getPosition() + 1));
		}
	}
	@Override
	public boolean equals(final Object another) {
		// Equality depends only on the ID, and hashCode hashes that same ID, so the two stay
		// consistent.
		if (!(another instanceof Sensor)) {
			return false;
		}
		return ((Sensor) another).getId().equals(getId());
	}
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public boolean isDavis() {
		final ImageField field = fields.getField(IDD.ANALOG_METEO);
		if (field == null) {
			return false;
		}
		// Any nonzero meteo value counts as Davis. An absent field counts as not Davis.
		return field.getIntValue() != 0;
	}
	public void setDavis(final boolean davis) {
		setFieldValue(IDD.ANALOG_METEO, davis ? 1 : 0);
	}

	public SensorType getType() {
		final ImageField field = fields.getField(IDD.ANALOG_TYPE);
		if (field == null) {
			return SensorType.UNKNOWN;
		}
		// An absent type field gives UNKNOWN. Absent base, calculation-type, units, DAQ-rate and
		// conversion fields likewise fall back to CURRENT, STRING, NONE, NONE and UNSIGNED.
		return SensorType.fromIDD(field.getIntValue());
	}


	public void setType(final SensorType type) {
		final ImageField field = fields.getField(IDD.ANALOG_TYPE);
		if (field != null) {
			field.setValue(type.toIDD());
			FieldNotifier.notify(field);
		}
	}

	public SensorBase getBase() {
		final ImageField field = fields.getField(IDD.ANALOG_BASE);
		if (field == null) {
			return SensorBase.CURRENT;
		}
		return SensorBase.fromIDD(field.getIntValue());
	}
	public void setBase(final SensorBase base) {
		final ImageField field = fields.getField(IDD.ANALOG_BASE);
		if (field != null) {
			field.setValue(base.toIDD());
			FieldNotifier.notify(field);
		}
	}

	public SensorCalculationType getCalculationType() {
		final ImageField field = fields.getField(IDD.ANALOG_CALC_TYPE);
		if (field == null) {
			return SensorCalculationType.STRING;
		}
		return SensorCalculationType.fromIDD(field.getIntValue());
	}
	public void setCalculationType(final SensorCalculationType type) {
		final ImageField field = fields.getField(IDD.ANALOG_CALC_TYPE);
		if (field != null) {
			field.setValue(type.toIDD());
			FieldNotifier.notify(field);
		}
	}

	public long getReadingDelay() {
		// The field is read as an int and widened to long. getReadingRate and getValueSize work
		// the same way.
		return getIntValue(IDD.ANALOG_MEASUREMENT_DELAY);
	}

	public boolean setReadingDelay(final long value) {
		return setFieldValue(IDD.ANALOG_MEASUREMENT_DELAY, value);
	}

	public long getReadingRate() {
		return getIntValue(IDD.ANALOG_MEASUREMENT_RATE);
	}

	public boolean setReadingRate(final long value) {
		return setFieldValue(IDD.ANALOG_MEASUREMENT_RATE, value);
	}

	@Override
	public float getCurrentValue() {
		final ImageField field = fields.getField(IDD.ANALOG_VALUE);
		if (field == null) {
			// An absent field reads as 0, which looks the same as a real zero reading.
			return 0;
		}
		return field.getFloatValue();
	}

	@Override
	public boolean setCurrentValue(final float value) {
		return setCurrentValue(value, System.currentTimeMillis());
	}

	public boolean setCurrentValue(final float value, final long time) {
		// The timestamp moves only when the value write succeeds, so a failed write keeps the
		// previous update time.
		if (setFieldValue(IDD.ANALOG_VALUE, value)) {
			setUpdateTime(time);
			return true;
		}
		return false;
	}

	public long getUpdateTime() {
		// The field holds seconds and this returns milliseconds. setUpdateTime truncates: 1500 ms
		// is stored as 1 and reads back as 1000.
		return getLongValue(IDD.ANALOG_VALUE_TS) * 1000l;
	}

	public void setUpdateTime(final long time) {
		setFieldValue(IDD.ANALOG_VALUE_TS, time / 1000l);
	}

	@Override
	public Units getUnits() {
		final ImageField field = fields.getField(IDD.ANALOG_UNITS);
		if (field == null) {
			return Units.NONE;
		}
		return Units.fromSensorUnitsIDD(field.getIntValue());
	}

	@Override
	public void setUnits(final Units units) {
		final ImageField field = fields.getField(IDD.ANALOG_UNITS);
		if (field != null) {
			field.setValue(units.toSensorUnitsIDD());
			FieldNotifier.notify(field);
		}
	}

	@Override
	public float getLowThreshold() {
		// The threshold is read from the prefs, not from the ANALOG_TH_LOW field.
		return prefs.getLowThreshold();
	}

	@Override
	public boolean setLowThreshold(final float value) {
		// NaN or out-of-range threshold values are ignored
		if (Float.isNaN(value)
			|| value < getMinimum()
			|| value > getMaximum()) {
			return false;
		}
		// The image field is written first. The prefs copy changes only if that write succeeded,
		// so the two copies stay in step.
		final boolean result = setFieldValue(IDD.ANALOG_TH_LOW, value);
		if (result) {
			prefs.setLowThreshold(value);
		}
		return result;
	}

	@Override
	public float getHighThreshold() {
		return prefs.getHighThreshold();
	}

	@Override
	public boolean setHighThreshold(final float value) {
		// Uses the same rules as setLowThreshold: reject NaN or a value outside [minimum,
		// maximum], write the field, then mirror the value into the prefs on success.
		if (Float.isNaN(value)
			|| value > getMaximum()
			|| value < getMinimum()) {
			return false;
		}
		final boolean result = setFieldValue(IDD.ANALOG_TH_HIGH, value);
		if (result) {
			prefs.setHighThreshold(value);
		}
		return result;
	}

	@Override
	public float getMinimum() {
		final ImageField field = fields.getField(IDD.ANALOG_MIN);
		if (field == null) {
			return 0;
		}
		return field.getFloatValue();
	}

	@Override
	public void setMinimum(final float value) {
		final ImageField field = fields.getField(IDD.ANALOG_MIN);
		if (field == null) {
			return;
		}
		field.setFloatValue(value);
		FieldNotifier.notify(field);

		// Updating the thresholds, if needed
		if (Float.isNaN(prefs.getLowThreshold())
			|| prefs.getLowThreshold() < value) {
			prefs.setLowThreshold(value);
		}
	}

	@Override
	public float getMaximum() {
		final ImageField field = fields.getField(IDD.ANALOG_MAX);
		if (field == null) {
			return 0;
		}
		return field.getFloatValue();
	}

	@Override
	public void setMaximum(final float value) {
		final ImageField field = fields.getField(IDD.ANALOG_MAX);
		if (field == null) {
			return;
		}
		field.setFloatValue(value);
		FieldNotifier.notify(field);
		// Updating the thresholds, if needed
		if (Float.isNaN(prefs.getHighThreshold())
			|| prefs.getHighThreshold() > value) {
			prefs.setHighThreshold(value);
		}
	}

	public boolean hasThresholds() {
		// Zero means "not set", so a threshold of exactly 0 cannot be told apart from no
		// threshold.
		return getLowThreshold() != 0
			|| getHighThreshold() != 0;
	}

	public String getLowThresholdName() {
		return prefs.getLowThresholdName();
	}

	public void setLowThresholdName(final String lowThresholdName) {
		prefs.setLowThresholdName(lowThresholdName);
	}

	public String getHighThresholdName() {
		return prefs.getHighThresholdName();
	}

	public void setHighThresholdName(final String highThresholdName) {
		prefs.setHighThresholdName(highThresholdName);
	}

	public boolean isVirtual() {
		// Pessl sensors are never treated as virtual
		return !isPessl() 
			&& (getBase().isVirtual() || !getDatasource().isEmpty());
	}
	public boolean isPessl() {
		// This is a case-sensitive substring search for "PESSL" anywhere in the datasource string.
		return getDatasource().contains(SiteType.PESSL.name());
	}
	public String getDatasource() {
		return getStringValue(IDD.ANALOG_DATA_SOURCE);
	}
	public void setDatasource(final String ds) {
		setFieldValue(IDD.ANALOG_DATA_SOURCE, ds);
		// The site type is worked out again from the datasource just written, so switching to a
		// Pessl source clears any stored user site name.
		if (!getSiteType().isUser()) {
			// Site name is reserved for user sites only
			prefs.setSite("");
		}
	}
	public SiteType getDatasourceType() {
		// Parsing the datasource string is left to IDUtils.
		return IDUtils.getObjectSiteType(getDatasource());
	}
	public String getDatasourceID() {
		if (isDavis()) {
			return SiteType.DAVIS.name();
		}
		if (isPessl()) {
			return IDUtils.getObjectSiteID(getDatasource());
		}
		// User sites have no datasource ID.
		return "";
	}
	/**
	 * Returns the moniker from the datasource
	 */
	public String getDatasourceMoniker() {
		return IDUtils.getDataSourceMoniker(getDatasource());
	}
	/**
	 * Returns the formula used in a datasource, e.g "(e1 + e2) / 2"
	 */
	public String getDatasourceFormula() {
		// For a virtual sensor the whole datasource string is the formula. For any other sensor
		// this returns an empty string.
		return isVirtual() ? getDatasource() : "";
	}

	public boolean setBaseSensors(final String csv) {
		final ImageField field = fields.getField(IDD.ANALOG_BASE_SENSORS);
		if (field == null) {
			return false;
		}
		try {
			// Tokens are split on spaces and commas, and each slot of the array field is filled in
			// order. Missing tokens become 0 and extra tokens are dropped, e.g. a length of 4 with
			// "3, 7" gives [3, 7, 0, 0]. If a token fails to parse, the method returns false, the
			// slots already written keep their new values, and no notification is sent.
			final String[] split = StringUtils.tokenizeToStringArray(csv, " ,");
			for (int i = 0; i < field.getLength(); ++i) {
				int value = 0;
				if (split.length > i) {
					value = Integer.parseInt(split[i]);
				}
				field.setValueAt(i, value);
			}
			FieldNotifier.notify(field);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}
	public List<Integer> getBaseSensors() {
		final List<Integer> list = Lists.newArrayList();
		final ImageField field = fields.getField(IDD.ANALOG_BASE_SENSORS);
		if (field == null) {
			return list;
		}
		// The list always has the field's full length, trailing zero slots included.
		for (int i = 0; i < field.getLength(); ++i) {
			list.add(field.getIntValueAt(i));
		}
		return list;
	}

	@Override
	public boolean isOutput() {
		// A sensor is always an analog input and serves as its own analog sensor, so
		// setAnalogSensor has nothing to do.
		return false;
	}
	@Override
	public boolean isOpenedManually() {
		return false;
	}
	@Override
	public boolean isAnalog() {
		return true;
	}
	@Override
	public Sensor getAnalogSensor() {
		return this;
	}
	@Override
	public void setAnalogSensor(final Sensor sensor) {
		// N/A
	}
	@Override
	public int getAnalogSensorIndex() {
		// The analog index is the IDD index from the ID.
		return id.getIddIndex();
	}
	@Override
	public int getInterfaceNumber() {
		final ImageField field = fields.getField(IDD.ANALOG_CARD);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	@Override
	public int getIoNumber() {
		final ImageField field = fields.getField(IDD.ANALOG_INP);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	@Override
	public int getRtuNumber() {
		final ImageField field = fields.getField(IDD.ANALOG_RTU);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	@Override
	public int getPlugNumber() {
		final ImageField field = fields.getField(IDD.ANALOG_PLUG_NUM);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	@Override
	public int getMbuNumber() {
		final ImageField field = fields.getField(IDD.ANALOG_MBU_NUM);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	@Override
	public int getGlobalMbuNumber() {
		final ImageField field = fields.getField(IDD.ANALOG_MODBUSDEV_ID);
		if (field == null) {
			return 0;
		}
		return field.getIntValue();
	}
	@Override
	public void setInterfaceNumber(final int number) {
		final ImageField field = fields.getField(IDD.ANALOG_CARD);
		if (field != null) {
			// Unlike the typed setters above, the addressing setters here and below do not call
			// FieldNotifier.
			field.setValue(number);
		}
	}
	@Override
	public void setIoNumber(final int number) {
		final ImageField field = fields.getField(IDD.ANALOG_INP);
		if (field != null) {
			field.setValue(number);
		}
	}
	@Override
	public void setRtuNumber(final int number) {
		final ImageField field = fields.getField(IDD.ANALOG_RTU);
		if (field != null) {
			field.setValue(number);
		}
	}
	@Override
	public void setPlugNumber(final int number) {
		final ImageField field = fields.getField(IDD.ANALOG_PLUG_NUM);
		if (field != null) {
			field.setValue(number);
		}
	}
	@Override
	public void setMbuNumber(final int number) {
		final ImageField field = fields.getField(IDD.ANALOG_MBU_NUM);
		if (field != null) {
			field.setValue(number);
		}
	}
	@Override
	public void setGlobalMbuNumber(final int number) {
		final ImageField field = fields.getField(IDD.ANALOG_MODBUSDEV_ID);
		if (field != null) {
			field.setValue(number);
		}
	}
	@Override
	public boolean isModbus() {
		// An absent MBU field reads as 0, so such a sensor is not Modbus.
		return getMbuNumber() > 0;
	}

	@Override
	public boolean isOpened() {
		// This uses the effective state, so a reading outside its thresholds makes the sensor not
		// opened even when the stored state is NORMAL.
		return getState().equals(SensorState.NORMAL);
	}
	@Override
	public void resetState() {
		final ImageField field = fields.getField(IDD.ANALOG_STATE);
		if (field != null) {
			// Writes NOT_CONNECTED without notifying listeners.
			field.setValue(SensorState.NOT_CONNECTED.toIDD());
		}
	}
	public SensorState getState() {
		final ImageField field = fields.getField(IDD.ANALOG_STATE);
		if (field == null) {
			return SensorState.NOT_CONNECTED;
		}

		final SensorState state = SensorState.fromIDD(field.getIntValue());
		// Error states take priority over thresholds, and each threshold that is 0 is skipped. The
		// low threshold is checked first: with low 10 and high 20, a value of 5 gives
		// BELOW_THRESHOLD, 25 gives ABOVE_THRESHOLD, and 15 gives the stored state.
		if (hasThresholds() && !state.isError()) {
			final float value = getCurrentValue();
			if (getLowThreshold() != 0 && value < getLowThreshold()) {
				return SensorState.BELOW_THRESHOLD;
			}
			if (getHighThreshold() != 0 && value > getHighThreshold()) {
				return SensorState.ABOVE_THRESHOLD;
			}
			return state;
		}

		return state;
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public DaqRate getDaqRate() {
		final ImageField field = fields.getField(IDD.ANALOG_DAQ_RATE);
		if (field == null) {
			return DaqRate.NONE;
		}
		return DaqRate.fromIDD(field.getIntValue());
	}
	@Override
	public void setDaqRate(final DaqRate rate) {
		final ImageField field = fields.getField(IDD.ANALOG_DAQ_RATE);
		if (field != null) {
			field.setValue(rate.toIDD());
			FieldNotifier.notify(field);
		}
	}

	@Override
	public JsonBag save(final PassFilter filter) {
		// A filter that refuses this sensor produces an empty bag rather than null.
		if (filter != null
			&& !filter.auth(this)) {
			return new JsonBag();
		}
		final JsonBag bag = super.save(filter)
			.append("card", getInterfaceNumber())
			.append("rtu", getRtuNumber())
			.append("plugin", getPlugNumber())
			.append("mbu", getMbuNumber())
			.append("input", getIoNumber())
			.append("type", getType().toIDD())
			.append("units", getUnits().toSensorUnitsIDD())
			.append("base", getBase().toIDD())
			.append("minLimit", getMinimum())
			.append("maxLimit", getMaximum())
			.append("lowThreshold", getLowThreshold())
			.append("highThreshold", getHighThreshold())
			.append("readingDelay", getReadingDelay())
			.append("readingRate", getReadingRate())
			.append("dataSource", getDatasource())
			.append("value", getCurrentValue())
			.append("updateTime", getUpdateTime())
			.append("calculationType", getCalculationType().toIDD())
			.append("unitsDescriptor", getStringValue(IDD.ANALOG_UNITS_DESCR))
			.append("davis", isDavis());
		// Base sensors are exported only for the VIRTUAL base, not for every base that
		// getBase().isVirtual() accepts.
		if (getBase() == SensorBase.VIRTUAL) {
			bag.append("baseSensors", getBaseSensors());
		}
		return bag;
	}

	@Override
	public String getPath(final Object... context) {
		// Uses the same position as generateName, without the +1 offset.
		return String.format("sensors[%d]", getPosition());
	}

	@Override
	public boolean setUserValueAt(final int index, final int pos, final String value) {
		try {
			// Threshold edits go through the setters, so the range check and the prefs mirroring
			// still apply. An out-of-range value returns false instead of throwing.
			switch (index) {
			case IDD.ANALOG_BASE:
				// We're changing a base, so the data source is no longer true
				setDatasource("");
				return super.setUserValueAt(index, pos, value);
			case IDD.ANALOG_TH_LOW:
				return setLowThreshold(Float.parseFloat(value));
			case IDD.ANALOG_TH_HIGH:
				return setHighThreshold(Float.parseFloat(value));
			default:
				return super.setUserValueAt(index, pos, value);
			}
		} catch (final Throwable e) {
			// Any failure, including a NumberFormatException from parsing, is rethrown as an
			// IllegalArgumentException without its cause.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void postProcessUpdate(final StateUpdateEvent update) throws DreamException {
		if (update == null) {
			return;
		}
		// Only updates that come from the value field restamp the sensor, and they use the event's
		// own time rather than the current clock.
		if (update.isFromField(IDD.ANALOG_VALUE)) {
			setUpdateTime(update.getTime());
		}
	}

	public DeviceObject getDelegate() {
		return delegate;
	}
	public void setDelegate(final DeviceObject delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public long getValueSize() {
		return getIntValue(IDD.ANALOG_VALUE_SIZE);
	}
	@Override
	public void setValueSize(final long value) {
		setFieldValue(IDD.ANALOG_VALUE_SIZE, value);
	}
	@Override
	public ModbusDataConversionType getConversionType() {
		final ImageField field = fields.getField(IDD.ANALOG_CONVERSION_TYPE);
		if (field == null) {
			return ModbusDataConversionType.UNSIGNED;
		}
		return ModbusDataConversionType.fromIDD(field.getIntValue());
	}
	@Override
	public void setConversionType(final ModbusDataConversionType ctype) {
		final ImageField field = fields.getField(IDD.ANALOG_CONVERSION_TYPE);
		if (field != null) {
			field.setValue(ctype.toIDD());
			FieldNotifier.notify(field);
		}
	}
}
