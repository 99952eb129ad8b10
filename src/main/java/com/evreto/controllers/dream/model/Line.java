package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FlowBehavior;
import com.evreto.controllers.dream.types.FreezeReason;
import com.evreto.controllers.dream.types.LineState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An irrigation line: its valves (each keeps its line and position), and by IDD index its main
 * valve (field 102), water meter (113), pressure meter (114), central and local fertilizer sites
 * (103, 115) and filter sites (104, 116) and default water source (110), 0 for none.
 */
public class Line extends DeviceObject {

	public Line(ID id) {
		super(id);
		id.setSid("L" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.LINE_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Line %d", getPosition() + 1));
	}
	
	public LineState getState() { return LineState.fromIDD(getIntValue(IDD.LINE_STATE)); }
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.LINE_STATE);
		if (null != field) field.setValue(LineState.UNKNOWN.toIDD());
	}
	
	public FreezeReason getFreezeReason() { return FreezeReason.fromIDD(getIntValue(IDD.LINE_FREEZE_REASON)); }
	
	@Override
	public Collection<ID> getAssociatedLines() { return Collections.singletonList(id); }
	
	// valves
	
	public int getNofValves() { return getIntValue(IDD.LINE_NOF_VALVES); }
	
	public void setNofValves(int count) { setFieldValue(IDD.LINE_NOF_VALVES, count); }
	
	/**
	 * @return the valves by position, as many as the line's number of valves; a position with no
	 * valve yet holds null
	 */
	public List<Valve> getValves() {
		int count = getNofValves();
		List<Valve> valves = Lists.newArrayList(Collections.<Valve>nCopies(count, null));
		if (null == device) return valves;
		for (Valve valve : device.getImage().getIterable(Valve.class)) {
			int pos = valve.getPosition();
			if (valve.getLineIndex() == id.getIddIndex() && pos >= 0 && pos < count) valves.set(pos, valve);
		}
		return valves;
	}
	
	/** Places a valve on this line, at the valve's position. */
	public void setValve(Valve valve) { valve.setLine(this); }
	
	/** @return the fertilizers of the line's central or local site */
	public List<ID> getFertIDs(boolean central) {
		FertSite site = central ? getCentralFertSite() : getLocalFertSite();
		return null == site ? Lists.<ID>newArrayList() : site.getFertilizerIDs();
	}
	
	// attached objects
	
	public MainValve getMainValve() { return getObject(IDD.CONTAINER_MV, IDD.LINE_MAIN_VALVE); }
	
	/** Also tells the main valve that it serves this line. */
	public void setMainValve(MainValve mainValve) {
		setIndex(IDD.LINE_MAIN_VALVE, mainValve);
		if (null != mainValve) mainValve.setLine(this);
	}
	
	public WaterMeter getWaterMeter() { return getObject(IDD.CONTAINER_WM, IDD.LINE_WM); }
	
	public void setWaterMeter(WaterMeter meter) {
		setIndex(IDD.LINE_WM, meter);
		if (null != meter) meter.setLine(this);
	}
	
	public PressureMeter getPressureMeter() { return getObject(IDD.CONTAINER_PM, IDD.LINE_PM); }
	
	public void setPressureMeter(PressureMeter meter) {
		setIndex(IDD.LINE_PM, meter);
		if (null != meter) meter.setLine(this);
	}
	
	public FertSite getCentralFertSite() { return getObject(IDD.CONTAINER_FERTSITE, IDD.LINE_CENTRAL_FERTSITE); }
	public void setCentralFertSite(FertSite site) { setIndex(IDD.LINE_CENTRAL_FERTSITE, site); }
	public FertSite getLocalFertSite() { return getObject(IDD.CONTAINER_FERTSITE, IDD.LINE_LOCAL_FERTSITE); }
	public void setLocalFertSite(FertSite site) { setIndex(IDD.LINE_LOCAL_FERTSITE, site); }
	public FilterSite getCentralFilterSite() { return getObject(IDD.CONTAINER_FILTERSITE, IDD.LINE_CENTRAL_FILTERSITE); }
	public void setCentralFilterSite(FilterSite site) { setIndex(IDD.LINE_CENTRAL_FILTERSITE, site); }
	public FilterSite getLocalFilterSite() { return getObject(IDD.CONTAINER_FILTERSITE, IDD.LINE_LOCAL_FILTERSITE); }
	public void setLocalFilterSite(FilterSite site) { setIndex(IDD.LINE_LOCAL_FILTERSITE, site); }
	
	/** @return the IDD index of the default water source, 0 for none */
	public int getDefaultWaterSource() { return getIntValue(IDD.LINE_DEFAULT_WATER_SOURCE); }
	
	public void setDefaultWaterSource(int index) { setFieldValue(IDD.LINE_DEFAULT_WATER_SOURCE, index); }
	
	// flow control
	
	public FlowBehavior getLowFlowBehavior() { return FlowBehavior.fromIDD(getIntValue(IDD.LINE_LOW_FLOW_OPT)); }
	public void setLowFlowBehavior(FlowBehavior behavior) { setFieldValue(IDD.LINE_LOW_FLOW_OPT, behavior.toIDD()); }
	public FlowBehavior getHighFlowBehavior() { return FlowBehavior.fromIDD(getIntValue(IDD.LINE_HIGH_FLOW_OPT)); }
	public void setHighFlowBehavior(FlowBehavior behavior) { setFieldValue(IDD.LINE_HIGH_FLOW_OPT, behavior.toIDD()); }
	public long getLowFlowDelay() { return getIntValue(IDD.LINE_LOW_FLOW_RESP); }
	public void setLowFlowDelay(long value) { setFieldValue(IDD.LINE_LOW_FLOW_RESP, value); }
	public long getHighFlowDelay() { return getIntValue(IDD.LINE_HIGH_FLOW_RESP); }
	public void setHighFlowDelay(long value) { setFieldValue(IDD.LINE_HIGH_FLOW_RESP, value); }
	public long getBurstLimit() { return getIntValue(IDD.LINE_BURST_LIMIT); }
	public void setBurstLimit(long value) { setFieldValue(IDD.LINE_BURST_LIMIT, value); }
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("valves", getNofValves())
				.append("mainValve", getIntValue(IDD.LINE_MAIN_VALVE))
				.append("waterSource", getDefaultWaterSource());
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("lines[%d]", getPosition());
	}
	
	private <T extends DeviceObject> T getObject(int container, int field) {
		int index = getIntValue(field);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(container, index);
	}
	
	private void setIndex(int field, DeviceObject object) {
		setFieldValue(field, null == object ? 0 : object.getId().getIddIndex());
	}
}
