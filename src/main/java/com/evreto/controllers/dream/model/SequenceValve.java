package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DosageType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.server.core.DeviceObject;

import java.util.Collection;

/**
 * One line of a program's sequence: a valve, or a valve group, with its water and fertilizer
 * plan. Its fields (container 33) are nested in the program; their object index is the line's
 * place in the program's sequence. Water amounts are seconds (Long) in a time based dosage mode
 * and volumes (Float) otherwise, fertilizer amounts likewise by the injector's dosage mode. Per
 * injector values are positions of the local (113 to 115) and central (117 to 119) fields.
 */
public class SequenceValve extends DeviceObject {

	private final Program program;
	private final SequenceUnit unit;
	private final Valve valve;
	private final ValveGroup group;

	public SequenceValve(Program program, SequenceUnit unit, Valve valve) {
		this(program, unit, valve, null);
	}
	
	/** A sequence line of a whole valve group, standing for its first valve. */
	public SequenceValve(Program program, SequenceUnit unit, ValveGroup group) {
		this(program, unit, group.getValves().isEmpty() ? null : group.getValves().get(0), group);
	}
	
	private SequenceValve(Program program, SequenceUnit unit, Valve valve, ValveGroup group) {
		super(new ID(program.getDeviceID(), IDD.CONTAINER_SEQUENCE, 0));
		this.program = program;
		this.unit = unit;
		this.valve = valve;
		this.group = group;
		setDevice(program.getDevice());
	}
	
	/** The line's fields, renumbered to its place in the sequence. */
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		for (ImageField field : fields) {
			field.setParent(IDD.CONTAINER_PROGRAM, program.getId().getIddIndex());
			id.setIddIndex(field.getObjectIndex());
		}
	}
	
	/** Moves the line to another place in the sequence. */
	@Override
	public void setPosition(int position) {
		id.setIddIndex(position);
		for (ImageField field : fields.values()) {
			field.setObjectIndex(position);
			field.setParent(IDD.CONTAINER_PROGRAM, program.getId().getIddIndex());
		}
	}
	
	@Override
	public int getPosition() { return id.getIddIndex(); }
	
	public Program getProgram() { return program; }
	public SequenceUnit getUnit() { return unit; }
	public Valve getValve() { return valve; }
	public ValveGroup getGroup() { return group; }
	public boolean isGroup() { return null != group; }
	
	public Line getLine() { return null == valve ? null : valve.getLine(); }
	
	public int getLineIndex() { return null == valve ? 0 : valve.getLineIndex(); }
	
	@Override
	public String getName() {
		if (isGroup()) return group.getName();
		return null == valve ? "" : valve.getName();
	}
	
	@Override
	public String toString() {
		if (isGroup()) return group.getId().getSid();
		return null == valve ? "" : valve.getId().getSid();
	}
	
	public SequenceValveState getState() { return SequenceValveState.fromIDD(getIntValue(IDD.SEQ_STATE)); }
	
	/** @return the valve's, or the whole group's, nominal flow */
	public float getNominalFlow() {
		if (isGroup()) return group.getNominalFlow();
		return null == valve ? 0 : valve.getNominalFlow();
	}
	
	/** @return the current flow measured for this line */
	public float getFlow() { return getFloatValue(IDD.SEQ_FLOW); }
	
	// water source
	
	/** @return the IDD index of the water source used, 0 for the line's default */
	public int getWaterSource() { return getIntValue(IDD.SEQ_SOURCE); }
	
	public void setWaterSource(int index) { setFieldValue(IDD.SEQ_SOURCE, index); }
	
	/** Takes the default water source of the valve's line. */
	public void syncWaterSource() {
		Line line = getLine();
		setWaterSource(null == line ? 0 : line.getDefaultWaterSource());
	}
	
	// water
	
	public ValveDosageMode getWaterDosageMode() { return ValveDosageMode.fromIDD(getIntValue(IDD.SEQ_WATER_MODE)); }
	
	public ValveDosageMode getWaterBeforeDosageMode() { return ValveDosageMode.fromIDD(getIntValue(IDD.SEQ_WATER_BEFORE_MODE)); }
	
	/** Sets the water dosage mode; the water planned, calculated and left go back to zero. */
	public void resetWaterDosageMode(ValveDosageMode mode) {
		setFieldValue(IDD.SEQ_WATER_MODE, mode.toIDD());
		for (int index : new int[] { IDD.SEQ_WATER_PLANNED, IDD.SEQ_WATER_CALC, IDD.SEQ_WATER_LEFT }) setFieldValue(index, 0L);
	}
	
	/** Sets the mode of the water before and after fertilizing; those amounts go back to zero. */
	public void resetWaterBeforeDosageMode(ValveDosageMode mode) {
		setFieldValue(IDD.SEQ_WATER_BEFORE_MODE, mode.toIDD());
		for (int index : new int[] { IDD.SEQ_WATER_BEFOR_LOCAL, IDD.SEQ_WATER_BEFOR_SPECIAL, IDD.SEQ_WATER_BEFOR_CENTRAL, IDD.SEQ_WATER_AFTER, IDD.SEQ_WATER_BEFOR_SPECIAL_ADD }) setFieldValue(index, 0L);
	}
	
	public Object getWaterPlanned() { return getAmount(IDD.SEQ_WATER_PLANNED, getWaterDosageMode().isTimeBased()); }
	public Object getWaterCalculated() { return getAmount(IDD.SEQ_WATER_CALC, getWaterDosageMode().isTimeBased()); }
	public Object getWaterLeft() { return getAmount(IDD.SEQ_WATER_LEFT, getWaterDosageMode().isTimeBased()); }
	public Object getWaterBeforeLocal() { return getAmount(IDD.SEQ_WATER_BEFOR_LOCAL, getWaterBeforeDosageMode().isTimeBased()); }
	public Object getWaterBeforeSpecial() { return getAmount(IDD.SEQ_WATER_BEFOR_SPECIAL, getWaterBeforeDosageMode().isTimeBased()); }
	public Object getWaterBeforeCentral() { return getAmount(IDD.SEQ_WATER_BEFOR_CENTRAL, getWaterBeforeDosageMode().isTimeBased()); }
	public Object getWaterAfter() { return getAmount(IDD.SEQ_WATER_AFTER, getWaterBeforeDosageMode().isTimeBased()); }
	public Object getWaterBeforeSpecialAdd() { return getAmount(IDD.SEQ_WATER_BEFOR_SPECIAL_ADD, getWaterBeforeDosageMode().isTimeBased()); }
	
	public boolean setWaterPlanned(Object value) { return setAmount(IDD.SEQ_WATER_PLANNED, 0, value); }
	public boolean setWaterCalculated(Object value) { return setAmount(IDD.SEQ_WATER_CALC, 0, value); }
	public boolean setWaterLeft(Object value) { return setAmount(IDD.SEQ_WATER_LEFT, 0, value); }
	public boolean setWaterBeforeLocal(Object value) { return setAmount(IDD.SEQ_WATER_BEFOR_LOCAL, 0, value); }
	public boolean setWaterBeforeSpecial(Object value) { return setAmount(IDD.SEQ_WATER_BEFOR_SPECIAL, 0, value); }
	public boolean setWaterBeforeCentral(Object value) { return setAmount(IDD.SEQ_WATER_BEFOR_CENTRAL, 0, value); }
	public boolean setWaterAfter(Object value) { return setAmount(IDD.SEQ_WATER_AFTER, 0, value); }
	public boolean setWaterBeforeSpecialAdd(Object value) { return setAmount(IDD.SEQ_WATER_BEFOR_SPECIAL_ADD, 0, value); }
	
	/** Sets the water left; with urgent true the field is returned for sending at once. */
	public ImageField setWaterLeft(Object value, boolean urgent) {
		return setWaterLeft(value) && urgent ? getField(IDD.SEQ_WATER_LEFT) : null;
	}
	
	/** @return the seconds of watering left, by the nominal flow in a volume mode */
	public int getWaterLeftTime() {
		return toSeconds(getWaterLeft(), getWaterDosageMode().isTimeBased());
	}
	
	/** @return the seconds a part of the plan takes, by the nominal flow in a volume mode */
	public int getPlannedDuration(DosageType type) {
		boolean before = getWaterBeforeDosageMode().isTimeBased();
		switch (type) {
		case WA: return toSeconds(getWaterAfter(), before);
		case WBC: return toSeconds(getWaterBeforeCentral(), before);
		case WBL: return toSeconds(getWaterBeforeLocal(), before);
		case WBS: return toSeconds(getWaterBeforeSpecial(), before);
		case WBSA: return toSeconds(getWaterBeforeSpecialAdd(), before);
		default:
			ValveDosageMode mode = getWaterDosageMode();
			return toSeconds(mode.isCalculated() ? getWaterCalculated() : getWaterPlanned(), mode.isTimeBased());
		}
	}
	
	// fertilizers
	
	public FertDosageMode getFertDosageMode(int injector, boolean central) {
		ImageField field = fields.getField(central ? IDD.SEQ_CF_MODE : IDD.SEQ_LF_MODE);
		if (null == field || injector < 0 || injector >= field.getLength()) return FertDosageMode.NONE;
		return FertDosageMode.fromIDD(field.getIntValueAt(injector));
	}
	
	public void setFertDosageMode(FertDosageMode mode, int injector, boolean central) {
		ImageField field = fields.getField(central ? IDD.SEQ_CF_MODE : IDD.SEQ_LF_MODE);
		if (null == field || injector < 0 || injector >= field.getLength()) return;
		field.setValueAt(injector, mode.toIDD());
		FieldNotifier.notify(field);
	}
	
	public Object getFertPlanned(int injector, boolean central) {
		return getAmountAt(central ? IDD.SEQ_CF_PLANNED : IDD.SEQ_LF_PLANNED, injector, getFertDosageMode(injector, central).isTimeBased());
	}
	
	public Object getFertLeft(int injector, boolean central) {
		return getAmountAt(central ? IDD.SEQ_CF_LEFT : IDD.SEQ_LF_LEFT, injector, getFertDosageMode(injector, central).isTimeBased());
	}
	
	public boolean setFertPlanned(Object value, int injector, boolean central) {
		return setAmount(central ? IDD.SEQ_CF_PLANNED : IDD.SEQ_LF_PLANNED, injector, value);
	}
	
	public boolean setFertLeft(Object value, int injector, boolean central) {
		return setAmount(central ? IDD.SEQ_CF_LEFT : IDD.SEQ_LF_LEFT, injector, value);
	}
	
	/** Sets a fertilizer left; with urgent true the field is returned for sending at once. */
	public ImageField setFertLeft(Object value, int injector, boolean central, boolean urgent) {
		return setFertLeft(value, injector, central) && urgent ? getField(central ? IDD.SEQ_CF_LEFT : IDD.SEQ_LF_LEFT) : null;
	}
	
	/** @return the one-based number of the site's fertilizer set used, 0 for none */
	public long getFertSet(boolean central) { return getIntValue(central ? IDD.SEQ_FSET_CENTRAL : IDD.SEQ_FSET_LOCAL); }
	
	public boolean isUsingFertset(boolean central) { return getFertSet(central) > 0; }
	
	/**
	 * Takes a fertilizer set's modes, dosages and EC/pH targets, or with null stops using a set.
	 */
	public void useFertSet(FertilizerSet set, boolean central) {
		setFieldValue(central ? IDD.SEQ_FSET_CENTRAL : IDD.SEQ_FSET_LOCAL, null == set ? 0L : (long) set.getPosition());
		if (null == set) return;
		ImageField modes = fields.getField(central ? IDD.SEQ_CF_MODE : IDD.SEQ_LF_MODE);
		for (int injector = 0; null != modes && injector < modes.getLength(); injector++) {
			setFertDosageMode(set.getDosageMode(injector), injector, central);
			setFertPlanned(set.getDosage(injector), injector, central);
		}
		setEcphPlanned(set.getEcPlanned(), central, true);
		setEcphPlanned(set.getPhPlanned(), central, false);
	}
	
	// EC and pH
	
	public float getEcphPlanned(boolean central, boolean ec) { return getFloatValue(ecphField(central, ec)); }
	public float getEcphLast(boolean central, boolean ec) { return getFloatValue(ecphField(central, ec) + 1); }
	public float getEcphAvg(boolean central, boolean ec) { return getFloatValue(ecphField(central, ec) + 2); }
	
	/** @return the scale the site applied to the fertilizers to reach the EC/pH targets */
	public float getEcphScaled(boolean central, boolean ec) { return getFloatValue(central ? IDD.SEQ_CF_SCALE : IDD.SEQ_LF_SCALE); }
	
	public boolean setEcphPlanned(float value, boolean central, boolean ec) {
		return value >= 0 && setFieldValue(ecphField(central, ec), value);
	}
	
	private static int ecphField(boolean central, boolean ec) {
		return central ? (ec ? IDD.SEQ_EC_CENTRAL_PLANNED : IDD.SEQ_PH_CENTRAL_PLANNED) : (ec ? IDD.SEQ_EC_LOCAL_PLANNED : IDD.SEQ_PH_LOCAL_PLANNED);
	}
	
	// amounts
	
	private Object getAmount(int index, boolean time) {
		return getAmountAt(index, 0, time);
	}
	
	private Object getAmountAt(int index, int pos, boolean time) {
		ImageField field = fields.getField(index);
		if (null == field || pos < 0 || pos >= field.getLength()) return time ? (Object) 0L : 0f;
		if (time) return (long) field.getIntValueAt(pos);
		return Float.valueOf(field.getUserValueAt(pos).toString());
	}
	
	/** @return false for a missing field or position, or a value that is no number or negative */
	private boolean setAmount(int index, int pos, Object value) {
		ImageField field = fields.getField(index);
		if (null == field || pos < 0 || pos >= field.getLength()) return false;
		if (!(value instanceof Number) || ((Number) value).doubleValue() < 0) return false;
		if (value instanceof Float || value instanceof Double) field.setUserValueAt(pos, value.toString());
		else field.setValueAt(pos, ((Number) value).longValue());
		FieldNotifier.notify(field);
		return true;
	}
	
	private int toSeconds(Object amount, boolean time) {
		float value = ((Number) amount).floatValue();
		if (time) return (int) value;
		float flow = getNominalFlow();
		return flow <= 0 ? 0 : (int) (value / flow * 3600);
	}
}
