package com.evreto.controllers.dream.model;

import com.evreto.controllers.dream.idd.ImageHelper;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SimpleState;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AreaUnits;
import com.evreto.controllers.dream.types.DreamState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.data.ConsumptionType;

import java.util.List;

/**
 * A DREAM controller: its settings (the device fields, numbered as IDD names them), its image and
 * the states derived from them, and the user's prefs that the server keeps for it.
 */
public class Dream extends Device {

	private DreamPrefs preferences;

	public Dream(ID id) {
		super(id);
		preferences = new DreamPrefs(id);
	}
	
	// prefs
	
	public DreamPrefs getPreferences() { return preferences; }
	
	/**
	 * Takes the prefs the server keeps for the device and gives each sensor, contact and pump its
	 * stored prefs. Null leaves the current prefs.
	 */
	public void setPreferences(DreamPrefs prefs) {
		if (null == prefs) return;
		this.preferences = prefs;
		for (Sensor sensor : getImage().getIterable(Sensor.class)) {
			SensorPrefs stored = prefs.getSensorPrefs(sensor.getId().getIddIndex());
			if (null != stored) sensor.setPrefs(stored);
		}
		for (Contact contact : getImage().getIterable(Contact.class)) {
			ContactPrefs stored = prefs.getContactPrefs(contact.getId().getIddIndex());
			if (null != stored) contact.setPrefs(stored);
		}
		for (WaterPump pump : getImage().getIterable(WaterPump.class)) {
			PumpPrefs stored = prefs.getPumpPrefs(pump.getId().getIddIndex());
			if (null != stored) pump.setPrefs(stored);
		}
		ImageHelper.buildSites(getImage());
	}
	
	// settings
	
	/** @return true when the device option kept in this field is on */
	public boolean isOptionEnabled(int index) { return getIntValue(index) != 0; }
	
	/** @return the most objects of a kind the device allows, kept in this field */
	public int getMaxNumber(int index) { return getIntValue(index); }
	
	/**
	 * @return the lowest index from 1 up to the device's maximum that a new program, group or
	 * condition can take: one no object takes, or whose object is unused; 0 when none is left or
	 * for other kinds of object
	 */
	public int allocateIndexFor(ObjectType type) {
		int max;
		switch (type) {
		case PROGRAM: max = getMaxNumber(IDD.DREAM_DEALER_PROGS); break;
		case VALVEGROUP: max = getMaxNumber(IDD.DREAM_DEALER_GROUPS); break;
		case CONDITION: max = getMaxNumber(IDD.DREAM_TOTAL_CONDITIONS); break;
		default: return 0;
		}
		for (int index = 1; index <= max; index++) {
			DeviceObject object = getImage().getObject(type.toIDD(), index);
			if (null == object
					|| (object instanceof Program && !((Program) object).isUsed())
					|| (object instanceof ValveGroup && !((ValveGroup) object).isUsed())
					|| (object instanceof Condition && !((Condition) object).isUsed()))
				return index;
		}
		return 0;
	}
	
	public AreaUnits getAreaUnits() { return AreaUnits.fromIDD(getIntValue(IDD.DREAM_AREA_UNITS)); }
	
	public ValveDosageMode getDefaultValveDosageMode() { return ValveDosageMode.fromIDD(getIntValue(IDD.DREAM_DOSAGE_MODE)); }
	
	/** @return the flow units of water (m3/h or gallons/min) or of fertilizer (l/h or gallons/h) */
	public Units getFlowUnits(boolean water) {
		if (water) return isUsaUnits() ? Units.GPM : Units.M3H;
		return isUsaUnits() ? Units.GH : Units.LH;
	}
	
	/** @return the volume units of water (m3 or gallons) or of fertilizer (litres or gallons) */
	public Units getVolumeUnits(boolean water) {
		if (isUsaUnits()) return Units.G;
		return water ? Units.M3 : Units.L;
	}
	
	/**
	 * @param area true for the consumption per area unit
	 * @return the units of a water, fertilizer or nutrient consumption: the device's water
	 * accumulation units, litres (gallons) of fertilizer, kilograms (pounds) of a nutrient
	 */
	public Units getConsumptionUnits(ConsumptionType type, boolean area) {
		boolean usa = isUsaUnits();
		if (type.isNPK()) return usa ? Units.POUND : Units.KG;
		boolean water = type == ConsumptionType.WATER;
		if (!area) return water ? getUnits(IDD.DREAM_WATER_ACC_UNITS) : getVolumeUnits(false);
		switch (getAreaUnits()) {
		case DUNAM: return water ? Units.M3_DUNAM : Units.L_DUNAM;
		case HECTARE: return water ? Units.M3_HECTARE : Units.L_HECTARE;
		default:
			if (usa) return water ? Units.THG_ACRE : Units.G_ACRE;
			return water ? Units.M3_ACRE : Units.L_ACRE;
		}
	}
	
	/** @return the allowed deviation (percent) of a valve's flow below its nominal flow */
	public float getMinimumFlowDeviation() { return getFloatValue(IDD.DREAM_MIN_FLOW_DIVIATION); }
	
	public float getMaximumFlowDeviation() { return getFloatValue(IDD.DREAM_MAX_FLOW_DIVIATION); }
	
	/** @return the daily evaporation values, the latest day first */
	public List<Float> getEvaporation() {
		List<Float> values = Lists.newArrayList();
		ImageField field = getField(IDD.DREAM_EVAPORATION);
		for (int i = 0; null != field && i < field.getLength(); i++)
			values.add(Float.parseFloat(field.getUserValueAt(i).toString()));
		return values;
	}
	
	public void setEvaporation(int day, float value) {
		ImageField field = getField(IDD.DREAM_EVAPORATION);
		if (null == field || day < 0 || day >= field.getLength()) return;
		field.setUserValueAt(day, Float.toString(value));
		FieldNotifier.notify(field);
	}
	
	public DaqRate getBatteryLogRate() { return DaqRate.fromIDD(getIntValue(IDD.DREAM_LOG_RATE_BAT)); }
	public void setBatteryLogRate(DaqRate rate) { setFieldValue(IDD.DREAM_LOG_RATE_BAT, (long) rate.toIDD()); }
	public DaqRate getAccumulationsLogRate() { return DaqRate.fromIDD(getIntValue(IDD.DREAM_LOG_RATE_ACC)); }
	public void setAccumulationsLogRate(DaqRate rate) { setFieldValue(IDD.DREAM_LOG_RATE_ACC, (long) rate.toIDD()); }
	
	/** @return the time (ms) the image was last configured, which versions the image */
	public long getImageVersion() { return getLastConfigTime(); }
	
	public long getLastConfigTime() { return getLongValue(IDD.DREAM_CONFIG_TIME) * 1000; }
	
	public long getLastResetTime() { return getLongValue(IDD.DREAM_RESET_TIME2) * 1000; }
	
	/** @return today's day (one-based) in the run lists */
	public int getRlistCurrentDay() { return getIntValue(IDD.DREAM_RLIST_CURR_DAY); }
	
	public int getRlistSize() { return getIntValue(IDD.DREAM_RLIST_SIZE); }
	
	// objects
	
	public List<Alarm> getAlarms() { return Lists.newArrayList(getImage().getIterable(Alarm.class)); }
	
	public boolean hasAlarms() { return !getAlarms().isEmpty(); }
	
	/** @return true when the device holds an alarm of this type */
	public boolean isAlarm(AlarmType type) {
		for (Alarm alarm : getAlarms()) {
			if (alarm.getType() == type) return true;
		}
		return false;
	}
	
	public Battery getBattery() {
		for (Battery battery : getImage().getIterable(Battery.class)) return battery;
		return null;
	}
	
	public float getBatteryVoltage() { return getFloatValue(IDD.DREAM_BATTERY_VOLTAGE); }
	
	// states
	
	private boolean isFrozen() {
		return getIntValue(IDD.DREAM_ALARM_FROZEN) > 0 || getIntValue(IDD.DREAM_ALARM_RAIN_DELAY) > 0
				|| isAlarm(AlarmType.DEVICE_FROZEN) || isAlarm(AlarmType.RAIN_DELAY);
	}
	
	private boolean isIrrigating() {
		for (Program program : getImage().getIterable(Program.class)) {
			if (program.isIrrigating()) return true;
		}
		return false;
	}
	
	private boolean isFlushing() {
		for (FilterSite site : getImage().getIterable(FilterSite.class)) {
			if (site.isFlushing()) return true;
		}
		return false;
	}
	
	/** @return true when the device holds alarms or a program runs with problems */
	public boolean hasProblems() {
		if (hasAlarms()) return true;
		for (Program program : getImage().getIterable(Program.class)) {
			if (program.getState().isProblem()) return true;
		}
		return false;
	}
	
	/**
	 * UNKNOWN while offline; else FROZEN_RAIN when frozen or delayed by rain, ACTIVE while a
	 * program irrigates, IDLE otherwise; each of them the _PRB (IDLE_WITH_ALARMS) form with
	 * problems.
	 */
	public DreamState getState() {
		if (!isOnline()) return DreamState.UNKNOWN;
		boolean problems = hasProblems();
		if (isFrozen()) return problems ? DreamState.FROZEN_RAIN_PRB : DreamState.FROZEN_RAIN;
		if (isIrrigating()) return problems ? DreamState.ACTIVE_PRB : DreamState.ACTIVE;
		return problems ? DreamState.IDLE_WITH_ALARMS : DreamState.IDLE;
	}
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	public SimpleState getCommState() { return isOnline() ? SimpleState.ONLINE : SimpleState.OFFLINE; }
	
	public SimpleState getAcState() {
		return isAlarm(AlarmType.NO_AC) || isAlarm(AlarmType.PERIPH_NO_AC) ? SimpleState.ERROR : SimpleState.OK;
	}
	
	public SimpleState getBatteryState() {
		return isAlarm(AlarmType.LOW_BATTERY) || isAlarm(AlarmType.RTU_LOW_BATTERY) ? SimpleState.LOWBATT : SimpleState.OK;
	}
	
	/** @return ERROR while an alarm of the wiring or the peripherals is held, else OK */
	public SimpleState getHardwareState() {
		for (AlarmType type : new AlarmType[] { AlarmType.OUT_SHORT, AlarmType.PERIPH_COMM, AlarmType.RTU_COMM,
				AlarmType.RTU_OVERLOAD, AlarmType.ILLEGAL_CARD, AlarmType.PERIPH_CONFIG, AlarmType.DISCONNECTED_SOLENOID }) {
			if (isAlarm(type)) return SimpleState.ERROR;
		}
		return SimpleState.OK;
	}
	
	public SimpleState getIrrigationState() {
		if (isFrozen()) return SimpleState.FROZEN;
		boolean alarms = hasAlarms();
		if (isIrrigating()) return alarms ? SimpleState.IRRIGATING_WITH_ALARMS : SimpleState.IRRIGATING;
		return alarms ? SimpleState.IDLE_WITH_ALARMS : SimpleState.IDLE;
	}
	
	public SimpleState getFlushingState() {
		boolean looping = isAlarm(AlarmType.DP_LOOPING);
		if (isFlushing()) return looping ? SimpleState.FLUSHING_WITH_ALARMS : SimpleState.FLUSHING;
		return looping ? SimpleState.ERROR : SimpleState.IDLE;
	}
}
