package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.FertInjectorMode;
import com.evreto.controllers.dream.types.FertilizerState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

/**
 * Fertilizer is an output device that has a {@link FertSite} as a location.
 */
public class Fertilizer extends DeviceObject implements IO, Loggable, Accumulatable {

	/** The FertSite at which the fertilizer is located */
	private FertSite     site;
	
	/** The Fert meter associated with this fertilizer */
	private FertMeter    fertMeter;
	
	/** The agitator associated with this fertilizer */
	private Agitator     agitator;
	
	/**
	 * Create a new Fertilizer by its ID
	 * @param id A non-null ID
	 */
	public Fertilizer(ID id) {
		super(id);
	}
	
	/**
	 * Set the {@link DeviceObject#fields} collection: after the super method was called, at this point the SiD is
	 * updated using the position
	 * @param fields A collection of ImageFields
	 */
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The sid is built only after super.setFields, because the position comes from field 109
		// of the new fields; position 0 gives "FRT1".
		id.setSid(String.format("FRT%d", getPosition()+1));
	}
	
	/**
	 * @return The parent FertSite of this fertilizer
	 */
	@Override
	public DeviceObject getLocation() {
		// Returns the attached site itself, so this is null while no site is set.
		return null == site ? null : site;
	}
	
	/**
	 * @return The position (0-based) of this fertilizer
	 */
	@Override
	public int getPosition() {
		// Field 109 holds the 0-based position. Names, series names and sids add 1 to it. Booster,
		// nominal flow and injector mode use it unchanged as an index into the site or its ECPH
		// unit.
		return getIntValue(IDD.FERT_SITE_POSITION);
	}
	
	/**
	 * Set the position of this fertilizer
	 * @param pos The position (0-based) of this fertilizer
	 */
	@Override
	public void setPosition(int pos) {
		setFieldValue(IDD.FERT_SITE_POSITION, pos);
	}
	
	/**
	 * @return The name of this fertilizer, the name is stored on the device
	 */
	@Override
	public String getName() {
		return getStringValue(IDD.FERT_ALIAS);
	}
	
	/**
	 * @return The image field that stores the name of the device
	 */
	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.FERT_ALIAS);
	}
	
	/**
	 * @return All the irrigation lines associated with this object
	 */
	@Override
	public Collection<ID> getAssociatedLines() {
		// Without a site the fertilizer is on no line; a new empty list is returned rather than
		// null.
		if (null == site)
			return Lists.newArrayList();
		return site.getAssociatedLines();
	}
	
	/**
	 * Set the name for this object on the device and on the copy
	 * @param name A unique name for this device
	 */
	@Override
	public void setName(String name) {
		setFieldValue(IDD.FERT_ALIAS, name);
	}
	
	/**
	 * Generate a name for this object
	 */
	@Override
	public void generateName() {
		// With no site no name is generated and the current name is kept.
		if (null == site) return;
		// Example: a local site at position 1 with this fertilizer at position 2 yields "Local
		// fert 2.3".
		setName(String.format("%s fert %d.%d", site.isCentral() ? "Central" : "Local", 
				site.getPosition()+1,
				getPosition()+1));
	}
	
	/**
	 * @return A series name for this fertilizer, built from the site type, the site position and the fert position
	 */
	public String getSeriesName() {
		// Without a site the prefix is "0", so position 0 gives "0.1". A central site at position
		// 0 with the fert at position 1 gives "cf.1.2".
		if (null == site) return String.format("0.%d", getPosition()+1);
		return String.format("%s.%d.%d", site.isCentral() ? "cf" : "lf", site.getPosition()+1, getPosition()+1);
	}
	
	/**
	 * @return true if the fertilizer is central
	 */
	public boolean isCentral() {
		if (null == site)
			return false;
		return site.isCentral();
	}
	
	/**
	 * @return The {@link FertSite} associated with this fertilizer
	 */
	public FertSite getFertSite() {
		return site;
	}
	
	/**
	 * Set the {@link FertSite} associated with this Fertilizer. Once called, the site index field is updated as well.
	 * @param fertSite A {@link FertSite}, or null
	 */
	public void setFertSite(FertSite fertSite) {
		this.site = fertSite;
		// Field 106 stores the site's IDD index, or 0 when cleared. The reference and the field
		// stay in step only when this setter is used.
		setFieldValue(IDD.FERT_SITE, null != site ? site.getId().getIddIndex() : 0);
	}
	
	/**
	 * @return The {@link FertMeter} associated with this fertilizer, can be null
	 */
	public FertMeter getFertMeter() {
		return fertMeter;
	}
	
	/**
	 * Set the {@link FertMeter} associated with this Fertilizer. Once called, the meter index field is updated as well.
	 * @param fertMeter A {@link FertMeter}, or null
	 */
	public void setFertMeter(FertMeter fertMeter) {
		this.fertMeter = fertMeter;
		// The link is set both ways so the meter points back to this fertilizer. Passing null
		// clears only this side; a previously attached meter keeps its reference.
		if (null != fertMeter)
			fertMeter.setFertilizer(this);
		// Field 107 gets the meter's IDD index, or 0 when there is none.
		setFieldValue(IDD.FERT_FM, null != this.fertMeter ? this.fertMeter.getId().getIddIndex() : 0);
	}
	
	/**
	 * @return The {@link Agitator} associated with this fertilizer, can be null
	 */
	public Agitator getAgitator() {
		return agitator;
	}
	
	/**
	 * Set the {@link Agitator} associated with this Fertilizer. Once called, the agitator index field is updated as well.
	 * @param agitator An {@link Agitator}, or null
	 */
	public void setAgitator(Agitator agitator) {
		this.agitator = agitator;
		// The link is set both ways as for the meter. Field 108 gets the agitator's IDD index, or
		// 0.
		if (null != agitator)
			agitator.setFertilizer(this);
		setFieldValue(IDD.FERT_AGITATOR, null != this.agitator ? this.agitator.getId().getIddIndex() : 0);
	}
	
	/**
	 * @return true if the fertilizer is associated with a booster. This method is a delegate to the parent FertSite.
	 */
	public boolean hasBooster() {
		// Booster flags are kept by the site, indexed by this fertilizer's position. Without a
		// site this reads false and setBooster does nothing.
		return null != site ? site.getBoosterAt(getPosition()) : false;
	}
	
	/**
	 * Call this method to associate a booster with this fertilizer. This method is a delegate to the parent FertSite.
	 * @param booster true to associate a booster with this fertilizer
	 */
	public void setBooster(boolean booster) {
		if (null != site) site.setBoosterAt(getPosition(), booster);
	}
	
	/**
	 * @return true if this is an output device
	 */
	@Override
	public boolean isOutput() {
		return true;
	}
	
	/**
	 * @return The card number this fertilizer is connected to
	 */
	@Override
	public int getInterfaceNumber() {
		return getIntValue(IDD.FERT_CARD);
	}
	
	/**
	 * @return The output number associated with this fertilizer
	 */
	@Override
	public int getIoNumber() {
		return getIntValue(IDD.FERT_OUT);
	}
	
	/**
	 * @return The RTU number this fertilizer is connected to
	 */
	@Override
	public int getRtuNumber() {
		return getIntValue(IDD.FERT_RTU);
	}
	
	/**
	 * @return The plugin number for this fertilizer
	 */
	@Override
	public int getPlugNumber() {
		return getIntValue(IDD.FERT_PLUG_NUM);
	}
	
	/**
	 * @return zero, fertilizers are not modbus devices
	 */
	@Override
	public int getMbuNumber() {
		return 0;
	}
	
	/**
	 * Set the interface card number
	 */
	@Override
	public void setInterfaceNumber(int number) {
		setFieldValue(IDD.FERT_CARD, number);
	}
	
	/**
	 * Set the output number for this fertilizer
	 */
	@Override
	public void setIoNumber(int number) {
		setFieldValue(IDD.FERT_OUT, number);
	}
	
	/**
	 * Set the RTU number
	 */
	@Override
	public void setRtuNumber(int number) {
		setFieldValue(IDD.FERT_RTU, number);
	}
	
	/**
	 * Set the plugin number
	 */
	@Override
	public void setPlugNumber(int number) {
		setFieldValue(IDD.FERT_PLUG_NUM, number);
	}
	
	/**
	 * This operation is not implemented for fertilizers, since they cannot be modbus
	 */
	@Override
	public void setMbuNumber(int number) { }
	
	/**
	 * @return false for fertilizers
	 */
	@Override
	public boolean isModbus() {
		return false;
	}
	
	/**
	 * @return true if the fertilizer is opened
	 */
	@Override
	public boolean isOpened() {
		return getState().isOpened();
	}
	
	/**
	 * @return true if the fertilizer is opened by an operator
	 */
	@Override
	public boolean isOpenedManually() {
		return getState().equals(FertilizerState.OPENED_MANUALLY);
	}

	/**
	 * @return false for fertilizers
	 */
	@Override
	public boolean isAnalog() {
		// getAnalogSensorIndex always returns 0 here, so this is always false.
		return getAnalogSensorIndex() > 0;
	}
	
	@Override
	public Sensor getAnalogSensor() {
		return null;
	}
	
	/**
	 * This operation is not implemented.
	 */
	@Override
	public void setAnalogSensor(Sensor sensor) { }
	
	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}
	
	/**
	 * @return The accumulation of this fertilizer
	 */
	@Override
	public float getAccumulation() {
		return getFloatValue(IDD.FERT_ACCUMULATION);
	}
	
	/**
	 * Set the accumulation for this fertilizer
	 */
	@Override
	public void setAccumulation(float value) {
		setFieldValue(IDD.FERT_ACCUMULATION, value);
	}
	
	@Override
	public void resetAccumulations(AccType acctype) {
		// Only ALL and FERT_FERT clear the accumulation; any other type leaves it unchanged.
		switch (acctype) {
		case ALL:
		case FERT_FERT: setAccumulation(0); break;
		default:;
		}
	}
	
	/**
	 * @return The current flow of this fertilizer
	 */
	public float getFlow() {
		return getFloatValue(IDD.FERT_FLOW);
	}
	
	/**
	 * @return The maximum allowed flow for this fertilizer
	 */
	public float getMaxFlow() {
		return getFloatValue(IDD.FERT_MAX_FLOW);
	}
	
	/**
	 * Set the maximum flow allowed for this fertilizer
	 * @param value The max flow
	 */
	public void setMaxFlow(float value) {
		setFieldValue(IDD.FERT_MAX_FLOW, value);
	}
	
	/**
	 * @return The nominal flow of this fertilizer, this value is a delegate to the ECPH unit
	 */
	public float getNominalFlow() {
		// Nominal flow is kept per position in the site's ECPH unit. With no site or no unit this
		// reads 0 and the setter does nothing.
		if (null == site) return 0;
		EcphUnit ecphUnit = site.getEcphUnit();
		return null != ecphUnit ? ecphUnit.getNominalFlow(getPosition()) : 0;
	}
	
	/**
	 * Set the nominal flow, this value is propagated to the ECPH unit
	 * @param value The nominal flow
	 */
	public void setNominalFlow(float value) {
		if (null == site) return;
		EcphUnit ecphUnit = site.getEcphUnit();
		if (null != ecphUnit) ecphUnit.setNominalFlow(getPosition(), value);
	}
	
	/**
	 * @return The injector mode for this fertilizer
	 */
	public FertInjectorMode getInjectorMode() {
		// Without a site or an ECPH unit the mode reads REGULAR, and setInjectorMode does nothing.
		if (null == site) return FertInjectorMode.REGULAR;
		EcphUnit ecphUnit = site.getEcphUnit();
		if (null == ecphUnit) return FertInjectorMode.REGULAR;
		return ecphUnit.getInjectorMode(getPosition());
	}
	
	/**
	 * Set the injector mode for this fertilizer
	 * @param mode The {@link FertInjectorMode}
	 */
	public void setInjectorMode(FertInjectorMode mode) {		
		if (null == site) return;
		EcphUnit ecphUnit = getFertSite().getEcphUnit();
		if (null != ecphUnit)
			ecphUnit.setInjectorMode(getPosition(), mode);
	}
	
	/**
	 * @return The shortest pulse allowed for this fertilizer
	 */
	public long getShortestPulse() {
		// The value is stored as an int field and widened to long here.
		return getIntValue(IDD.FERT_SHORTEST_PULSE);
	}
	
	/**
	 * Set the shortest pulse for this fertilizer
	 * @param value The shortest pulse as returned from {@link #getShortestPulse()}
	 */
	public void setShortestPulse(long value) {
		setFieldValue(IDD.FERT_SHORTEST_PULSE, value);
	}
	
	/**
	 * @return The ratio of this fertilizer
	 */
	public float getRatio() {
		return getFloatValue(IDD.FERT_RATIO);
	}
	
	/**
	 * Set the ratio for this fertilizer
	 */
	public void setRatio(float value) {
		setFieldValue(IDD.FERT_RATIO, value);
	}

	/**
	 * Call this methods whenever the communication with this fertilizer is lost to update the state to
	 * {@link FertilizerState#NOT_CONNECTED}
	 */
	@Override
	public void resetState() {
		// Field 100 holds the state as its IDD code. getState decodes it with
		// FertilizerState.fromIDD.
		setFieldValue(IDD.FERT_STATE, FertilizerState.NOT_CONNECTED.toIDD());
	}
	
	/**
	 * @return The state of this fertilizer
	 */
	public FertilizerState getState() {
		return FertilizerState.fromIDD(getIntValue(IDD.FERT_STATE));
	}
	
	public boolean isLeaking() {
		return getState().equals(FertilizerState.LEACKAGE);
	}
	
	/**
	 * @return The state of this fertilizer
	 */
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	/**
	 * @return the DAQ rate this device is currently at
	 */
	@Override
	public DaqRate getDaqRate() {
		return DaqRate.fromIDD(getIntValue(IDD.FERT_DAQ_RATE));
	}
	
	/**
	 * Update the DAQ rate this device is to be working at
	 */
	@Override
	public void setDaqRate(DaqRate rate) {
		setFieldValue(IDD.FERT_DAQ_RATE, rate.toIDD());
	}
	
	/**
	 * @return The user defined ID for the device
	 */
	@Override
	public int getUserDefinedId() {
		return getIntValue(IDD.FERT_USER_DEFINED_ID);
	}

	/**
	 * Set the user define ID for this device
	 */
	@Override
	public void setUserDefinedId(int id) {
		setFieldValue(IDD.FERT_USER_DEFINED_ID, id);
	}

	/**
	 * Save this object to JSON
	 * @return A non-null Json map
	 */
	@Override
	public JsonBag save(PassFilter filter) {
		// A fertilizer without a site saves as an empty bag, so even the fields from super.save
		// are left out.
		if (null == site) return new JsonBag();
		JsonBag bag = super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("output", getIoNumber())
				.append("site", site.getId().getUid())				
				.append("central", isCentral())
				.append("flow", getFlow())
				.append("maxFlow", getMaxFlow())
				.append("acc", getAccumulation())
				.append("shortestPulse", getShortestPulse())
				.append("ratio", getRatio())
				.append("fertMeter", fertMeter)
				.append("agitator", agitator);
		return bag;
	}

	/**
	 * @return The path of this fertilizer in the JSON model, or null if it has no site
	 */
	@Override
	public String getPath(Object... context) {
		// The index here is the 0-based position, unlike sids and names; position 2 gives "<site
		// path>.ferts[2]".
		return null != site ? String.format("%s.ferts[%d]", site.getPath(), getPosition()) : null;
	}

}
