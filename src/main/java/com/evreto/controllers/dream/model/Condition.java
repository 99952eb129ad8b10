package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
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
	public ImageField getNameField() { return fields.getField(IDD.COND_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Condition %d", getPosition() + 1));
	}
	
	public ConditionType getType() { return ConditionType.fromIDD(getIntValue(IDD.COND_TYPE)); }
	
	public void setType(ConditionType type) { setFieldValue(IDD.COND_TYPE, type.toIDD()); }
	
	public boolean isUsed() { return getType() != ConditionType.UNDEFINED; }
	
	public boolean isPartOf(DeviceType type) { return id.isPartOf(type); }
	
	/** @return the object watched, or null for none or for a combined condition */
	public ID getTarget() {
		ObjectType type = getType().getRelatedType();
		int index = getIntValue(IDD.COND_TARGET_INDEX);
		if (null == type || type == ObjectType.CONDITION || index == 0) return null;
		return new ID(getDeviceID(), type.toIDD(), index);
	}
	
	public void setTarget(ID target) { setFieldValue(IDD.COND_TARGET_INDEX, null == target ? 0 : target.getIddIndex()); }
	
	public float getAnalogValue() { return getFloatValue(IDD.COND_VALUE); }
	
	public void setAnalogValue(float value) { setFieldValue(IDD.COND_VALUE, value); }
	
	public String getCombinedExpression() {
		String expression = getStringValue(IDD.COND_EXPRESSION);
		return null == expression ? "" : expression;
	}
	
	public void setCombinedExpression(String expression) { setFieldValue(IDD.COND_EXPRESSION, expression); }
	
	/** @return how long (seconds) the condition must hold before it counts, 0 at once */
	public long getReactionTime() { return getIntValue(IDD.COND_REACTION_TIME); }
	
	public void setReactionTime(long seconds) { setFieldValue(IDD.COND_REACTION_TIME, seconds); }
	
	public boolean isEnabled() { return getIntValue(IDD.COND_ENABLED) != 0; }
	
	public void setEnabled(boolean enabled) { setFieldValue(IDD.COND_ENABLED, enabled ? 1L : 0L); }
	
	public boolean isEventProducer() { return getIntValue(IDD.COND_PRODUCE_EVENTS) != 0; }
	
	public void setEventProducer(boolean produce) { setFieldValue(IDD.COND_PRODUCE_EVENTS, produce ? 1L : 0L); }
	
	/** @return the start of the time of day (minutes) in which the condition counts */
	public long getTimeFrom() { return getIntValue(IDD.COND_TIME_RANGE_FROM); }
	
	public void setTimeFrom(long value) { setFieldValue(IDD.COND_TIME_RANGE_FROM, value); }
	
	public long getTimeUntil() { return getIntValue(IDD.COND_TIME_RANGE_UNTIL); }
	
	public void setTimeUntil(long value) { setFieldValue(IDD.COND_TIME_RANGE_UNTIL, value); }
	
	/** @return TRUE or FALSE as the controller evaluated it, DISABLED while disabled */
	public ConditionState getState() {
		if (!isEnabled()) return ConditionState.DISABLED;
		return ConditionState.fromIDD(getIntValue(IDD.COND_STATE));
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
