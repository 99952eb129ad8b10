package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import java.util.Collection;

/**
 * A condition that programs may wait for: its type (field 100) tells which kind of object it
 * watches and how, the target (field 101) which one by IDD index. An analog condition compares
 * with a value (field 105), a combined one evaluates an expression over other conditions (field
 * 107). A condition of type UNDEFINED is free.
 */
public class Condition extends DeviceObject implements Cloneable {

	public Condition(ID id) {
		super(id);
		id.setSid("C" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(108); }
	
	@Override
	public void generateName() {
		setName(String.format("Condition %d", getPosition() + 1));
	}
	
	public ConditionType getType() { return ConditionType.fromIDD(getIntValue(100)); }
	
	public void setType(ConditionType type) { setFieldValue(100, type.toIDD()); }
	
	public boolean isUsed() { return getType() != ConditionType.UNDEFINED; }
	
	public boolean isPartOf(DeviceType type) { return id.isPartOf(type); }
	
	/** @return the object watched, or null for none or for a combined condition */
	public ID getTarget() {
		ObjectType type = getType().getRelatedType();
		int index = getIntValue(101);
		if (null == type || type == ObjectType.CONDITION || index == 0) return null;
		return new ID(getDeviceID(), type.toIDD(), index);
	}
	
	public void setTarget(ID target) { setFieldValue(101, null == target ? 0 : target.getIddIndex()); }
	
	public float getAnalogValue() { return getFloatValue(105); }
	
	public void setAnalogValue(float value) { setFieldValue(105, value); }
	
	public String getCombinedExpression() {
		String expression = getStringValue(107);
		return null == expression ? "" : expression;
	}
	
	public void setCombinedExpression(String expression) { setFieldValue(107, expression); }
	
	/** @return how long (seconds) the condition must hold before it counts, 0 at once */
	public long getReactionTime() { return getIntValue(103); }
	
	public void setReactionTime(long seconds) { setFieldValue(103, seconds); }
	
	public boolean isEnabled() { return getIntValue(104) != 0; }
	
	public void setEnabled(boolean enabled) { setFieldValue(104, enabled ? 1L : 0L); }
	
	public boolean isEventProducer() { return getIntValue(111) != 0; }
	
	public void setEventProducer(boolean produce) { setFieldValue(111, produce ? 1L : 0L); }
	
	/** @return the start of the time of day (minutes) in which the condition counts */
	public long getTimeFrom() { return getIntValue(109); }
	
	public void setTimeFrom(long value) { setFieldValue(109, value); }
	
	public long getTimeUntil() { return getIntValue(110); }
	
	public void setTimeUntil(long value) { setFieldValue(110, value); }
	
	/** @return TRUE or FALSE as the controller evaluated it, DISABLED while disabled */
	public ConditionState getState() {
		if (!isEnabled()) return ConditionState.DISABLED;
		return ConditionState.fromIDD(getIntValue(106));
	}
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	/** Frees the condition. */
	public void delete() {
		setType(ConditionType.UNDEFINED);
		setTarget(null);
		setAnalogValue(0);
		setCombinedExpression("");
		setReactionTime(0);
	}
	
	/** @return a copy with copies of the fields, so that editing it leaves this one unchanged */
	@Override
	public Condition clone() {
		Condition copy = new Condition(id.clone());
		Collection<ImageField> copies = new java.util.ArrayList<ImageField>();
		for (ImageField field : fields.values()) copies.add(field.clone());
		copy.setFields(copies);
		copy.setDevice(device);
		return copy;
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("conditions[%d]", getPosition());
	}
}
