package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FilterState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

/**
 * Dream filter implementation, an output device.<br>
 * Similarly to other {@link DeviceObject}s a filter is represented by an {@link ImageField} collection,
 * using field IDs. The filter is logically located at a {@link FilterSite}.
 *
 */
public class Filter extends DeviceObject implements IO {
	
	/** The filter site this filter is located at */
	private FilterSite site;
	
	/**
	 * Create a filter out of its ID
	 * @param id A non-null ID object
	 */
	public Filter(ID id) {
		super(id);
	}
	
	/**
	 * Override the super setFields method to also set the SiD of this object.
	 * Set the sid of this filter, make pass to super first so that the position is non {@code null}
	 * @param fields A collection of ImageFields, one of them containing the filter position
	 */
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// super.setFields runs first so that field 103 exists. If the new fields lack it, the
		// position is -1 and the sid becomes "FLT0".
		id.setSid(String.format("FLT%d", getPosition()+1));
	}
	
	/**
	 * @return For simplicity's sakes, this method returns the parent {@link FilterSite}
	 */
	@Override
	public DeviceObject getLocation() {
		return null == site ? null : site;
	}
	
	/**
	 * @return The position (0-based) of this filter within the giving filter site
	 */
	@Override
	public int getPosition() {
		// -1 marks a missing position field, so callers that add 1 get 0.
		ImageField field = fields.getField(IDD.FILTER_SITE_POSITION);
		if (null == field)
			return -1;
		return field.getIntValue();
	}
	
	/**
	 * Set the position of this filter
	 * @param pos The position to be used for the filter
	 */
	@Override
	public void setPosition(int pos) {
		// Without field 103 the position cannot be stored and the call is ignored.
		ImageField field = fields.getField(IDD.FILTER_SITE_POSITION);
		if (null != field)
			field.setValue(pos);
	}	
	
	/**
	 * @return true, always
	 */
	@Override
	public boolean isOutput() {
		return true;
	}
	
	/**
	 * @return The associated lines for this filter, taken from the parent filter site
	 */
	@Override
	public Collection<ID> getAssociatedLines() {
		if (null == site)
			return Lists.newArrayList();
		return site.getAssociatedLines();
	}
	
	/**
	 * @return The parent filter site
	 */
	public FilterSite getFilterSite() {
		return site;
	}
	
	/**
	 * Use this method to place a filter along a filter site. This method will take care of updating the parent ID as well.
	 * @param filterSite A FilterSite object
	 */
	public void setFilterSite(FilterSite filterSite) {
		this.site = filterSite;
		// Field 102 holds the site's IDD index, or 0 when cleared. The site reference is stored
		// even when the field is missing.
		ImageField field = fields.getField(IDD.FILTER_SITE);
		if (null != field)
			field.setValue(null != site ? site.getId().getIddIndex() : 0);
	}
	
	/**
	 * @return true if this is a central filter
	 */
	public boolean isCentral() {
		if (null == site)
			return false;
		return site.isCentral();
	}
	
	/**
	 * @return The interface number this filter is physically connected to
	 */
	@Override
	public int getInterfaceNumber() {
		// Missing connection fields read as 0, and the matching setters ignore the value.
		ImageField field = fields.getField(IDD.FILTER_CARD);
		if (null == field)
			return 0;
		return field.getIntValue();
	}
	
	/**
	 * @return The I/O number of where this filter is connected to
	 */
	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(IDD.FILTER_OUT);
		if (null == field)
			return 0;
		return field.getIntValue();
	}
	
	/**
	 * @return The RTU number of where this filter is connected to
	 */
	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(IDD.FILTER_RTU);
		if (null == field)
			return 0;
		return field.getIntValue();
	}
	
	/**
	 * @return The plugin number of this filter or zero
	 */
	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(IDD.FILTER_PLUG_NUM);
		if (null == field)
			return 0;
		return field.getIntValue();
	}
	
	/**
	 * @return MBU number of zero for Filters
	 */
	@Override
	public int getMbuNumber() {
		return 0;
	}
	
	/**
	 * Update the interface number field
	 */
	@Override
	public void setInterfaceNumber(int number) {
		ImageField field = fields.getField(IDD.FILTER_CARD);
		if (null != field) field.setValue(number);
	}
	
	/**
	 * Update the I/O number field
	 */
	@Override
	public void setIoNumber(int number) {
		ImageField field = fields.getField(IDD.FILTER_OUT);
		if (null != field) field.setValue(number);
	}
	
	/**
	 * Update the rtu field
	 */
	@Override
	public void setRtuNumber(int number) {
		ImageField field = fields.getField(IDD.FILTER_RTU);
		if (null != field) field.setValue(number);
	}
	
	/**
	 * Update the plugin number field
	 */
	@Override
	public void setPlugNumber(int number) {
		ImageField field = fields.getField(IDD.FILTER_PLUG_NUM);
		if (null != field) field.setValue(number);
	}
	
	/**
	 * This operation has no effect for filters.
	 */
	@Override
	public void setMbuNumber(int number) { }
	
	/**
	 * @return false for filters
	 */
	@Override
	public boolean isModbus() {
		return false;
	}
	
	/**
	 * @return true if the filter is opened
	 */
	@Override
	public boolean isOpened() {
		return getState().isOpened();
	}
	
	@Override
	public boolean isOpenedManually() {
		return getState().equals(FilterState.OPENED_MANUALLY);
	}
	
	/**
	 * @return false for filters
	 */
	@Override
	public boolean isAnalog() {
		return getAnalogSensorIndex() > 0;
	}
	
	@Override
	public Sensor getAnalogSensor() {
		return null;
	}
	
	/**
	 * This operation is not implemented for filters
	 */
	@Override
	public void setAnalogSensor(Sensor sensor) { }
	
	/**
	 * @return 0 for filters since these are not analog
	 */
	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}
	
	/**
	 * @return The user defined name of the filter, this can be null
	 */
	@Override
	public String getName() {
		ImageField field = getNameField();
		if (null == field) return null;
		return field.getValue().toString();
	}
	
	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.FILTER_ALIAS);
	}
	
	/**
	 * Update the filter name with the user defined name.
	 * @param name The new name
	 */
	@Override
	public void setName(String name) {
		ImageField field = fields.getField(IDD.FILTER_ALIAS);
		if (null == field) return;
		field.setValue(name);
		// Listeners are notified only after the value is set, so they see the new name.
		FieldNotifier.notify(field);
	}
	
	/**
	 * Generate a name for this filter
	 */
	@Override
	public void generateName() {
		if (null == site) return;
		// Example: a central site at position 0 with the filter at position 1 yields "Central
		// filter 1.2".
		setName(String.format("%s %d.%d", site.isCentral() ? "Central filter" : "Local filter", 
				site.getPosition()+1,
				getPosition()+1));
	}
	
	/**
	 * Reset the internal state of this filter
	 */
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.FILTER_STATE);
		if (null == field) return;
		field.setValue(FilterState.NOT_CONNECTED.toIDD());
	}
	
	/**
	 * @return The internal state of this filter
	 */
	public FilterState getState() {
		ImageField field = fields.getField(IDD.FILTER_STATE);
		// A missing state field reads NOT_CONNECTED, the same state resetState writes.
		if (null == field)
			return FilterState.NOT_CONNECTED;
		return FilterState.fromIDD(field.getIntValue());
	}
	
	/**
	 * @return The internal state of this filter
	 */
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	/**
	 * Save this object to JSON
	 * @return A non-null Json map
	 */
	@Override
	public JsonBag save(PassFilter filter) {
		// Unlike Fertilizer, a filter saves its connection fields even when it has no site.
		JsonBag bag = super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("output", getIoNumber());
		return bag;
	}
	
	@Override
	public String getPath(Object... context) {
		// Without a site there is no path. The index in the path is the 0-based position.
		if (null == site) return null;
		
	
		
		return String.format("%s.filters[%d]", site.getPath(), getPosition());
	}
	
}
