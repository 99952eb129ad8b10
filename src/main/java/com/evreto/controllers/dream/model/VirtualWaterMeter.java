package com.evreto.controllers.dream.model;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.VwmAction;
import com.evreto.controllers.dream.types.VwmMode;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.Loggable;

import java.util.List;
import java.util.Map;

/**
 * A virtual water meter: the flow of a formula over real water meters, the sum of those marked to
 * add less those marked to subtract. Its mode (field 102) tells what it measures, its target
 * (container in field 103, index in field 104) which line, source or network object. The formula
 * (field 109) lists the water meters' indexes, comma separated, those subtracted with a minus
 * sign, e.g. "1,-3". A meter without mode is unused.
 */
public class VirtualWaterMeter extends DeviceObject implements FlowMeter, Accumulatable, Loggable {

	public VirtualWaterMeter(ID id) {
		super(id);
		id.setSid("VWM" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.VWM_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Virtual meter %d", getPosition() + 1));
	}
	
	/** @return the mode, null for an unused meter */
	public VwmMode getMode() { return VwmMode.fromIDD(getIntValue(IDD.VWM_FUNC)); }
	
	/** Changing the mode drops the target, which belonged to the old mode. */
	public void setMode(VwmMode mode) {
		if (mode == getMode()) return;
		setFieldValue(IDD.VWM_FUNC, null == mode ? 0L : mode.toIDD());
		setTargetID(null);
	}
	
	public VwmAction getAction() { return VwmAction.fromIDD(getIntValue(IDD.VWM_RESPONSE)); }
	
	public void setAction(VwmAction action) { setFieldValue(IDD.VWM_RESPONSE, action.toIDD()); }
	
	public float getRatio() { return getFloatValue(IDD.VWM_RATIO); }
	
	public void setRatio(float value) { setFieldValue(IDD.VWM_RATIO, value); }
	
	/** @return the object measured, or null */
	public ID getTargetID() {
		int container = getIntValue(IDD.VWM_OUT_TYPE);
		if (container == 0) return null;
		return new ID(getDeviceID(), container, getIntValue(IDD.VWM_OUT_INDEX));
	}
	
	/** @param id the object measured, or null for none */
	public void setTargetID(ID id) {
		setFieldValue(IDD.VWM_OUT_TYPE, null == id ? 0 : id.getIddContainer());
		setFieldValue(IDD.VWM_OUT_INDEX, null == id ? 0 : id.getIddIndex());
	}
	
	@Override
	public DeviceObject getLocation() {
		ID target = getTargetID();
		if (null == target || null == device) return null;
		return device.getImage().getObject(target);
	}
	
	// formula
	
	/** @return the water meters of the formula, true for those added, false for those subtracted */
	public Map<ID, Boolean> getFormula() {
		Map<ID, Boolean> formula = Maps.newLinkedHashMap();
		String items = getStringValue(IDD.VWM_FORMULA);
		if (null == items) return formula;
		for (String item : items.split(",")) {
			if (item.trim().isEmpty()) continue;
			int index = Integer.parseInt(item.trim());
			formula.put(new ID(getDeviceID(), IDD.CONTAINER_WM, Math.abs(index)), index > 0);
		}
		return formula;
	}
	
	/** @return true when the meter is added, false when subtracted, null when left out */
	public Boolean getFormulaItem(ID meter) {
		return getFormula().get(meter);
	}
	
	/** @param sign true to add the meter, false to subtract it, null to leave it out */
	public void setFormulaItem(ID meter, Boolean sign) {
		Map<ID, Boolean> formula = getFormula();
		if (null == sign) formula.remove(meter);
		else formula.put(meter, sign);
		setFormula(formula);
	}
	
	public void resetFormula() { setFieldValue(IDD.VWM_FORMULA, ""); }
	
	private void setFormula(Map<ID, Boolean> formula) {
		List<String> items = Lists.newArrayList();
		for (Map.Entry<ID, Boolean> item : formula.entrySet())
			items.add((item.getValue() ? "" : "-") + item.getKey().getIddIndex());
		setFieldValue(IDD.VWM_FORMULA, Joiner.on(',').join(items));
	}
	
	/** Frees the meter: no mode, no target, no formula. */
	public void delete() {
		setMode(null);
		setTargetID(null);
		resetFormula();
	}
	
	/** A meter in use needs a target and a formula. */
	public void validate() throws DreamException {
		if (null == getMode()) return;
		if (null == getTargetID())
			throw new DreamException(String.format("%s: no %s selected", getName(), getMode().name().toLowerCase()));
		if (getFormula().isEmpty())
			throw new DreamException(String.format("%s: empty formula", getName()));
	}
	
	// readings
	
	@Override
	public float getCurrentFlow() { return getFloatValue(IDD.VWM_FLOW); }
	
	public float getMinFlow() { return 0; }
	
	/** @return the sum of the maximum flows of the meters the formula adds */
	public float getMaxFlow() {
		float max = 0;
		if (null == device) return max;
		for (Map.Entry<ID, Boolean> item : getFormula().entrySet()) {
			WaterMeter meter = device.getImage().getObject(item.getKey());
			if (null != meter && item.getValue()) max += meter.getMaxFlow();
		}
		return max;
	}
	
	@Override
	public float getAccumulation() { return getFloatValue(IDD.VWM_ACCUMULATION); }
	
	@Override
	public void setAccumulation(float value) { setFieldValue(IDD.VWM_ACCUMULATION, value); }
	
	@Override
	public void resetAccumulations(AccType type) {
		if (type == AccType.ALL || type == AccType.WATER_WM) setAccumulation(0);
	}
	
	@Override
	public DaqRate getDaqRate() { return DaqRate.fromIDD(getIntValue(IDD.VWM_DAQ_RATE)); }
	
	@Override
	public void setDaqRate(DaqRate rate) { setFieldValue(IDD.VWM_DAQ_RATE, rate.toIDD()); }
	
	@Override
	public int getUserDefinedId() { return getIntValue(IDD.VWM_USER_DEFINED_ID); }
	
	@Override
	public void setUserDefinedId(int id) { setFieldValue(IDD.VWM_USER_DEFINED_ID, id); }
	
	@Override
	public String getPath(Object... context) {
		return String.format("virtualMeters[%d]", getPosition());
	}
}
