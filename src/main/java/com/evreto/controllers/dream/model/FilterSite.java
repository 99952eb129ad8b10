package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FilterSiteMode;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.List;

/**
 * A filtration site: its filters (each keeps its site and position), a downstream valve (field
 * 119) and a DP sensor (field 120) by IDD index, and its flushing program. A site is central when
 * a line takes it as its central filter site.
 */
public class FilterSite extends DeviceObject {

	public FilterSite(ID id) {
		super(id);
		id.setSid("FLS" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.FILTERSITE_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("%s filter site %d", isCentral() ? "Central" : "Local", getPosition() + 1));
	}
	
	public boolean isCentral() {
		if (null == device) return false;
		for (Line line : device.getImage().getIterable(Line.class)) {
			if (line.getIntValue(IDD.LINE_CENTRAL_FILTERSITE) == id.getIddIndex()) return true;
		}
		return false;
	}
	
	/** @return the lines taking this site as their central or local filter site */
	@Override
	public Collection<ID> getAssociatedLines() {
		List<ID> ids = Lists.newArrayList();
		if (null == device) return ids;
		for (Line line : device.getImage().getIterable(Line.class)) {
			if (line.getIntValue(IDD.LINE_CENTRAL_FILTERSITE) == id.getIddIndex() || line.getIntValue(IDD.LINE_LOCAL_FILTERSITE) == id.getIddIndex()) ids.add(line.getId());
		}
		return ids;
	}
	
	public FilterSiteState getState() { return FilterSiteState.fromIDD(getIntValue(IDD.FILTERSITE_STATE)); }
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	public boolean isFlushing() {
		FilterSiteState state = getState();
		return state == FilterSiteState.FLUSHING || state == FilterSiteState.PAUSE;
	}
	
	public FilterSiteMode getMode() { return FilterSiteMode.fromIDD(getIntValue(IDD.FILTERSITE_MODE)); }
	
	public void setMode(FilterSiteMode mode) { setFieldValue(IDD.FILTERSITE_MODE, mode.toIDD()); }
	
	// filters
	
	public int getNofFilters() { return getIntValue(IDD.FILTERSITE_NOF_FILTERS); }
	
	public void setNofFilters(int count) { setFieldValue(IDD.FILTERSITE_NOF_FILTERS, count); }
	
	/** @return the filters placed at this site, by position */
	public List<Filter> getFilters() {
		List<Filter> filters = Lists.newArrayList();
		if (null == device) return filters;
		for (Filter filter : device.getImage().getIterable(Filter.class)) {
			if (filter.getIntValue(IDD.FILTER_SITE) == id.getIddIndex()) filters.add(filter);
		}
		java.util.Collections.sort(filters, new java.util.Comparator<Filter>() {
			@Override
			public int compare(Filter f1, Filter f2) { return f1.getPosition() - f2.getPosition(); }
		});
		return filters;
	}
	
	public List<ID> getFilterIDs() {
		List<ID> ids = Lists.newArrayList();
		for (Filter filter : getFilters()) ids.add(filter.getId());
		return ids;
	}
	
	/** @return the filter at this zero-based position, or null */
	public Filter getFilter(int position) {
		for (Filter filter : getFilters()) {
			if (filter.getPosition() == position) return filter;
		}
		return null;
	}
	
	/** Places a filter at this site. */
	public void setFilter(Filter filter) { filter.setFilterSite(this); }
	
	/** @return the filter being flushed (field 118 holds its one-based position), or null */
	public Filter getCurrentFilter() {
		int current = getIntValue(IDD.FILTERSITE_CURR_FILTER);
		return current == 0 ? null : getFilter(current - 1);
	}
	
	public DownstreamValve getDownstreamValve() {
		int index = getIntValue(IDD.FILTERSITE_DS);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_DS, index);
	}
	
	public void setDownstreamValve(DownstreamValve valve) {
		setFieldValue(IDD.FILTERSITE_DS, null == valve ? 0 : valve.getId().getIddIndex());
		if (null != valve) valve.setFilterSite(this);
	}
	
	public DpSensor getDpSensor() {
		int index = getIntValue(IDD.FILTERSITE_DP);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_DP, index);
	}
	
	public void setDpSensor(DpSensor sensor) {
		setFieldValue(IDD.FILTERSITE_DP, null == sensor ? 0 : sensor.getId().getIddIndex());
		if (null != sensor) sensor.setSite(this);
	}
	
	// flushing program: planned times, with what is left of the current run
	
	public long getDpDelay() { return getIntValue(IDD.FILTERSITE_DP_DELAY); }
	public void setDpDelay(long value) { setFieldValue(IDD.FILTERSITE_DP_DELAY, value); }
	public long getMaxLoops() { return getIntValue(IDD.FILTERSITE_LOOP_LIMITS); }
	public void setMaxLoops(long value) { setFieldValue(IDD.FILTERSITE_LOOP_LIMITS, value); }
	public long getIntervalPlanned() { return getIntValue(IDD.FILTERSITE_BETWEEN_TIME); }
	public void setIntervalPlanned(long value) { setFieldValue(IDD.FILTERSITE_BETWEEN_TIME, value); }
	public long getFlushTimePlanned() { return getIntValue(IDD.FILTERSITE_FLUSH_TIME); }
	public void setFlushTimePlanned(long value) { setFieldValue(IDD.FILTERSITE_FLUSH_TIME, value); }
	public long getPausePlanned() { return getIntValue(IDD.FILTERSITE_PAUSE_TIME); }
	public void setPausePlanned(long value) { setFieldValue(IDD.FILTERSITE_PAUSE_TIME, value); }
	public long getPreDwellPlanned() { return getIntValue(IDD.FILTERSITE_PREDWELL_TIME); }
	public void setPreDwellPlanned(long value) { setFieldValue(IDD.FILTERSITE_PREDWELL_TIME, value); }
	/** Sets a time left of the current run; with urgent true the field is returned for sending at once. */
	public ImageField setIntervalLeft(long value, boolean urgent) { return setIntervalLeftField(IDD.FILTERSITE_BETWEEN_LEFT, value, urgent); }
	public ImageField setFlushTimeLeft(long value, boolean urgent) { return setIntervalLeftField(IDD.FILTERSITE_FLUSH_LEFT, value, urgent); }
	public ImageField setPauseLeft(long value, boolean urgent) { return setIntervalLeftField(IDD.FILTERSITE_PAUSE_LEFT, value, urgent); }
	public ImageField setPreDwellLeft(long value, boolean urgent) { return setIntervalLeftField(IDD.FILTERSITE_PREDWELL_LEFT, value, urgent); }
	
	private ImageField setIntervalLeftField(int index, long value, boolean urgent) {
		return setFieldValue(index, value) && urgent ? getField(index) : null;
	}
	
	public long getIntervalLeft() { return getIntValue(IDD.FILTERSITE_BETWEEN_LEFT); }
	public void setIntervalLeft(long value) { setFieldValue(IDD.FILTERSITE_BETWEEN_LEFT, value); }
	public long getFlushTimeLeft() { return getIntValue(IDD.FILTERSITE_FLUSH_LEFT); }
	public void setFlushTimeLeft(long value) { setFieldValue(IDD.FILTERSITE_FLUSH_LEFT, value); }
	public long getPauseLeft() { return getIntValue(IDD.FILTERSITE_PAUSE_LEFT); }
	public void setPauseLeft(long value) { setFieldValue(IDD.FILTERSITE_PAUSE_LEFT, value); }
	public long getPreDwellLeft() { return getIntValue(IDD.FILTERSITE_PREDWELL_LEFT); }
	public void setPreDwellLeft(long value) { setFieldValue(IDD.FILTERSITE_PREDWELL_LEFT, value); }
	/** @return the irrigation time since the last flush */
	public long getAccumulationByTime() { return getIntValue(IDD.FILTERSITE_ACC_TIME); }
	public void setAccumulationByTime(long value) { setFieldValue(IDD.FILTERSITE_ACC_TIME, value); }
	/** @return the flushes started by the DP sensor */
	public long getAccumulationByDp() { return getIntValue(IDD.FILTERSITE_ACC_DP); }
	public void setAccumulationByDp(long value) { setFieldValue(IDD.FILTERSITE_ACC_DP, value); }
	public long getDpCounter() { return getIntValue(IDD.FILTERSITE_DP_COUNT); }
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("central", isCentral())
				.append("filters", getFilterIDs().size())
				.append("mode", getMode().toIDD());
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("filterSites[%d]", getPosition());
	}
}
