package com.evreto.controllers.dream.model;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ScheduleType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.CyclingMode;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramActivationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An irrigation program: when it runs (start times, a run list of days or a cycle of days, and
 * conditions), its sequence of units, and its state. The sequence is kept in field 121 as text:
 * the units in order separated by '>', each a group ("G" and the group's index) or valve indexes
 * joined by '&' (working together) or '+' (started together). Each valve of the sequence, in that
 * order, has a sequence line: fields of container 33 nested in the program, numbered from 0.
 */
public class Program extends DeviceObject {

	/** The sequence, built from field 121 and the lines' fields on first use. */
	private List<SequenceUnit> sequence;
	/** The sequence lines' fields until the sequence is built, by line index. */
	private Map<Integer, List<ImageField>> lineFields = Maps.newTreeMap();
	/** The mark of a program without field 200. */
	private Modification modification = Modification.NONE;

	public Program(ID id) {
		super(id);
		id.setSid("P" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.PROGRAM_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Program %d", id.getIddIndex()));
	}
	
	// fields: the program's own and its sequence lines'
	
	/** Takes the program's own fields and those of its sequence lines; the sequence is rebuilt. */
	@Override
	public void setFields(Collection<ImageField> all) {
		List<ImageField> own = Lists.newArrayList();
		lineFields = Maps.newTreeMap();
		for (ImageField field : all) {
			if (field.getContainer() != IDD.CONTAINER_SEQUENCE) {
				own.add(field);
				continue;
			}
			if (!lineFields.containsKey(field.getObjectIndex())) lineFields.put(field.getObjectIndex(), Lists.<ImageField>newArrayList());
			lineFields.get(field.getObjectIndex()).add(field);
		}
		super.setFields(own);
		sequence = null;
	}
	
	@Override
	public Collection<ImageField> getImageFields() { return getFields(true); }
	
	/** @return the program's fields, with those of its sequence lines when sequence is true */
	public Collection<ImageField> getFields(boolean sequence) { return getFields(sequence, true); }
	
	/**
	 * @param states false to leave out the state fields, which the controller keeps
	 * @return the program's fields, with those of its sequence lines when sequence is true
	 */
	public Collection<ImageField> getFields(boolean sequence, boolean states) {
		List<ImageField> list = Lists.newArrayList(fields.values());
		if (sequence) {
			if (null == this.sequence) {
				for (List<ImageField> line : lineFields.values()) list.addAll(line);
			} else {
				for (SequenceValve sv : getSequenceValves()) list.addAll(sv.getFields().values());
			}
		}
		if (!states) {
			for (ImageField field : Lists.newArrayList(list)) {
				if (!field.isEditable()) list.remove(field);
			}
		}
		return list;
	}
	
	/** @return the fields of the other program whose values differ from this one's */
	public Collection<ImageField> getDifferenceFields(Program other) {
		Map<String, ImageField> mine = Maps.newHashMap();
		for (ImageField field : getFields(true)) mine.put(key(field), field);
		List<ImageField> diff = Lists.newArrayList();
		for (ImageField field : other.getFields(true)) {
			ImageField own = mine.get(key(field));
			if (null == own || !sameValues(own, field)) diff.add(field);
		}
		return diff;
	}
	
	/**
	 * @return NONE when the other program is the same, RESTRUCTURED when its sequence differs,
	 * MODIFIED when only settings differ
	 */
	public Modification compare(Program other) {
		if (!getSequenceCode().equals(other.getSequenceCode())) return Modification.RESTRUCTURED;
		return getDifferenceFields(other).isEmpty() ? Modification.NONE : Modification.MODIFIED;
	}
	
	/** @return a copy of the program, with copies of its fields, under another (or the same) ID */
	public Program duplicate(ID pid) {
		Program copy = new Program(pid.clone());
		copy.setDevice(device);
		List<ImageField> copies = Lists.newArrayList();
		for (ImageField field : getFields(true)) {
			ImageField clone = field.clone();
			if (clone.getParentContainer() == 0) clone.setObjectIndex(pid.getIddIndex());
			else clone.setParent(clone.getParentContainer(), pid.getIddIndex());
			copies.add(clone);
		}
		copy.setFields(copies);
		copy.setModification(getModification());
		return copy;
	}
	
	private static String key(ImageField field) {
		return String.format("%d.%d.%d", field.getContainer(), field.getContainer() == IDD.CONTAINER_SEQUENCE ? field.getObjectIndex() : 0, field.getIndex());
	}
	
	private static boolean sameValues(ImageField f1, ImageField f2) {
		if (f1.getLength() != f2.getLength()) return false;
		for (int i = 0; i < f1.getLength(); i++) {
			if (!String.valueOf(f1.getValueAt(i)).equals(String.valueOf(f2.getValueAt(i)))) return false;
		}
		return true;
	}
	
	// modification mark
	
	public Modification getModification() {
		ImageField field = fields.getField(IDD.PROGRAM_MODIFICATION);
		if (null == field) return modification;
		int code = field.getIntValue();
		return code >= 0 && code < Modification.values().length ? Modification.values()[code] : Modification.NONE;
	}
	
	public void setModification(Modification modification) {
		this.modification = modification;
		ImageField field = fields.getField(IDD.PROGRAM_MODIFICATION);
		if (null != field) field.setValue((long) modification.ordinal());
	}
	
	public boolean isNew() { return getModification() == Modification.NEW; }
	
	public boolean isDirty() { return getModification() != Modification.NONE; }
	
	// sequence
	
	/** @return the sequence as kept in field 121 */
	private String getSequenceCode() {
		String code = getStringValue(IDD.PROGRAM_SEQUENCE);
		return null == code ? "" : code;
	}
	
	/** A program is in use once it has a sequence. */
	public boolean isUsed() { return !getSequenceCode().isEmpty(); }
	
	/** @return the units, a list that edits change (call reindex after) */
	public List<SequenceUnit> getSequence() {
		if (null == sequence) sequence = parseSequence();
		return sequence;
	}
	
	/** Takes another program's units; their lines are renumbered under this program. */
	public void setSequence(List<SequenceUnit> units) {
		sequence = Lists.newArrayList(units);
		reindex();
	}
	
	/** Numbers the sequence lines in order and writes the sequence into field 121. */
	public void reindex() {
		int line = 0;
		List<String> codes = Lists.newArrayList();
		for (SequenceUnit unit : getSequence()) {
			for (SequenceValve sv : unit.getValves()) sv.setPosition(line++);
			codes.add(toCode(unit));
		}
		setFieldValue(IDD.PROGRAM_SEQUENCE, Joiner.on('>').join(codes));
	}
	
	private static String toCode(SequenceUnit unit) {
		if (unit.isGroupped()) return "G" + unit.getGroup().getId().getIddIndex();
		List<Integer> indexes = Lists.newArrayList();
		for (SequenceValve sv : unit.getValves()) {
			if (null != sv.getValve()) indexes.add(sv.getValve().getId().getIddIndex());
		}
		return Joiner.on(unit.isPlus() ? '+' : '&').join(indexes);
	}
	
	private List<SequenceUnit> parseSequence() {
		List<SequenceUnit> units = Lists.newArrayList();
		String code = getSequenceCode();
		if (code.isEmpty()) return units;
		int line = 0;
		for (String token : code.split(">", -1)) {
			SequenceUnit unit;
			if (token.startsWith("G")) {
				ValveGroup group = getObject(IDD.CONTAINER_GROUP, Integer.parseInt(token.substring(1)));
				if (null == group) continue;
				unit = new SequenceUnit(this, group);
			} else {
				unit = new SequenceUnit(this);
				if (!token.isEmpty())
					unit.setType(token.contains("+") ? SequenceUnitType.START_TOGETHER : SequenceUnitType.WORK_TOGETHER);
				for (String index : token.split("[&+]")) {
					if (index.isEmpty()) continue;
					unit.addValve(new SequenceValve(this, unit, this.<Valve>getObject(IDD.CONTAINER_VALVE, Integer.parseInt(index))));
				}
			}
			for (SequenceValve sv : unit.getValves()) {
				List<ImageField> own = lineFields.get(line);
				if (null != own) sv.setFields(own);
				sv.setPosition(line++);
			}
			units.add(unit);
		}
		return units;
	}
	
	private <T extends DeviceObject> T getObject(int container, int index) {
		return null == device ? null : device.getImage().<T>getObject(container, index);
	}
	
	/** @return the units as shown: each unit's text, joined by '>' */
	public String getSequenceString() {
		return Joiner.on('>').join(getSequence());
	}
	
	/** @return the sequence lines in order */
	public List<SequenceValve> getSequenceValves() {
		List<SequenceValve> list = Lists.newArrayList();
		for (SequenceUnit unit : getSequence()) list.addAll(unit.getValves());
		return list;
	}
	
	public int getNofSequenceValves() { return getSequenceValves().size(); }
	
	/** @return the sequence line at this index, or null */
	public SequenceValve getSequenceValve(int index) {
		List<SequenceValve> list = getSequenceValves();
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}
	
	public List<SequenceUnit> getSequenceUnitsByValve(Valve valve) {
		List<SequenceUnit> units = Lists.newArrayList();
		for (SequenceUnit unit : getSequence()) {
			if (unit.contains(valve)) units.add(unit);
		}
		return units;
	}
	
	public List<ID> getParticipatingValves() {
		List<ID> ids = Lists.newArrayList();
		for (SequenceUnit unit : getSequence()) {
			List<Valve> valves = Lists.newArrayList();
			if (unit.isGroupped()) valves.addAll(unit.getGroup().getValves());
			for (SequenceValve sv : unit.getValves()) valves.add(sv.getValve());
			for (Valve valve : valves) {
				if (null != valve && !ids.contains(valve.getId())) ids.add(valve.getId());
			}
		}
		return ids;
	}
	
	public Set<ID> getParticipatingLines() {
		Set<ID> ids = Sets.newLinkedHashSet();
		for (SequenceUnit unit : getSequence()) {
			ids.addAll(unit.getParticipatingLines());
		}
		return ids;
	}
	
	@Override
	public Collection<ID> getAssociatedLines() { return getParticipatingLines(); }
	
	/** @return the unit being watered (field 116, one-based), or null */
	public SequenceUnit getCurrentUnit() {
		int current = getIntValue(IDD.PROGRAM_CURRENT_UNIT);
		List<SequenceUnit> units = getSequence();
		return current > 0 && current <= units.size() ? units.get(current - 1) : null;
	}
	
	/** @return the seconds of one run: each unit takes its longest valve, units one after another */
	public int getPlannedDuration() {
		int total = 0;
		for (SequenceUnit unit : getSequence()) {
			int longest = 0;
			for (SequenceValve sv : unit.getValves())
				longest = Math.max(longest, unit.getPlannedDuration(com.evreto.commons.types.DosageType.WATER, sv));
			total += longest;
		}
		return total;
	}
	
	public boolean hasWaterLeft() {
		for (SequenceValve sv : getSequenceValves()) {
			if (((Number) sv.getWaterLeft()).floatValue() > 0) return true;
		}
		return false;
	}
	
	// state
	
	public ProgramState getState() { return ProgramState.fromIDD(getIntValue(IDD.PROGRAM_STATE)); }
	
	public void setState(ProgramState state) { setFieldValue(IDD.PROGRAM_STATE, state.toIDD()); }
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	public boolean isIrrigating() { return getState().isIrrigating(); }
	
	/** @return whether the last run completed */
	public boolean getCompletion() { return getIntValue(IDD.PROGRAM_COMPLETION) != 0; }
	
	public void setCompletion(boolean completion) { setFieldValue(IDD.PROGRAM_COMPLETION, completion ? 1L : 0L); }
	
	public int getRadiationAcc() { return getIntValue(IDD.PROGRAM_RAD_ACC); }
	
	public int getTimeSinceCycleStart() { return getIntValue(IDD.PROGRAM_TIME_SINCE_CYCLE_START); }
	
	// schedule
	
	public ScheduleType getScheduleType() { return ScheduleType.fromIDD(getIntValue(IDD.PROGRAM_SCHEDULE_TYPE)); }
	
	private void setScheduleType(ScheduleType type) { setFieldValue(IDD.PROGRAM_SCHEDULE_TYPE, (long) type.toIDD()); }
	
	/** A program is scheduled when it has a schedule type and a start time. */
	
	/**
	 * The schedule type follows the schedule set: a run list makes it RUNLIST, a cycle of days
	 * CYCLIC, and dropping the one in force makes it NONE.
	 */
	public boolean hasSchedule() { return getScheduleType() != ScheduleType.NONE && getStartTime() > 0; }
	
	/** Drops the schedule: no type, start or stop time, run list or cycle. */
	public void resetSchedule() {
		setStartTime((Integer) null);
		setStopTime(0);
		setRunList(Lists.<ScheduleAction>newArrayList());
		setDaysCycle(0);
		setScheduleType(ScheduleType.NONE);
	}
	
	/** @return the first start time (minutes from midnight), 0 for none */
	public int getStartTime() { return getStartTime(0); }
	
	public int getStartTime(int index) {
		ImageField field = fields.getField(IDD.PROGRAM_TIME_START);
		return null == field || index < 0 || index >= field.getLength() ? 0 : field.getIntValueAt(index);
	}
	
	public void setStartTime(int minutes, int index) {
		ImageField field = fields.getField(IDD.PROGRAM_TIME_START);
		if (null == field || index < 0 || index >= field.getLength()) return;
		field.setValueAt(index, (long) minutes);
		FieldNotifier.notify(field);
	}
	
	/** Makes this the only start time; null clears every start time. */
	public void setStartTime(Integer minutes) {
		ImageField field = fields.getField(IDD.PROGRAM_TIME_START);
		if (null == field) return;
		for (int i = 0; i < field.getLength(); i++) field.setValueAt(i, 0L);
		if (null != minutes) field.setValue((long) minutes);
		FieldNotifier.notify(field);
	}
	
	/** @return the start times set, in order */
	public List<Integer> getStartTimes() {
		List<Integer> times = Lists.newArrayList();
		ImageField field = fields.getField(IDD.PROGRAM_TIME_START);
		for (int i = 0; null != field && i < field.getLength() && field.getIntValueAt(i) > 0; i++) times.add(field.getIntValueAt(i));
		return times;
	}
	
	/** Adds a start time after the last one; with every place taken nothing changes. */
	public void addStartTime(int minutes) { setStartTime(minutes, getStartTimes().size()); }
	
	/** Removes a start time; the later ones move up. */
	public void removeStartTime(int index) {
		List<Integer> times = getStartTimes();
		if (index < 0 || index >= times.size()) return;
		times.remove(index);
		ImageField field = fields.getField(IDD.PROGRAM_TIME_START);
		for (int i = 0; i < field.getLength(); i++) field.setValueAt(i, (long) (i < times.size() ? times.get(i) : 0));
		FieldNotifier.notify(field);
	}
	
	/** @return the time (minutes from midnight) the program is stopped, 0 for none */
	public int getStopTime() { return getIntValue(IDD.PROGRAM_TIME_STOP); }
	
	public void setStopTime(int minutes) { setFieldValue(IDD.PROGRAM_TIME_STOP, (long) minutes); }
	
	/** @return the run list: what the program does on each day, one character a day */
	public List<ScheduleAction> getRunList() {
		List<ScheduleAction> list = Lists.newArrayList();
		String days = getStringValue(IDD.PROGRAM_RUN_LIST);
		if (null == days) return list;
		for (char day : days.toCharArray()) list.add(ScheduleAction.fromIDD(Character.digit(day, 10)));
		return list;
	}
	
	public void setRunList(List<ScheduleAction> actions) {
		StringBuilder days = new StringBuilder();
		for (ScheduleAction action : actions) days.append(action.toIDD());
		setFieldValue(IDD.PROGRAM_RUN_LIST, days.toString());
		if (!actions.isEmpty()) setScheduleType(ScheduleType.RUNLIST);
		else if (getScheduleType() == ScheduleType.RUNLIST) setScheduleType(ScheduleType.NONE);
	}
	
	/** Irrigates every day of a week. */
	public void defaultRunlist() {
		ScheduleAction[] week = new ScheduleAction[7];
		Arrays.fill(week, ScheduleAction.IRRIGATION);
		setRunList(Arrays.asList(week));
	}
	
	public int getDaysCycle() { return getIntValue(IDD.PROGRAM_DAYS_CYCLE); }
	public void setDaysCycle(int days) {
		setFieldValue(IDD.PROGRAM_DAYS_CYCLE, (long) days);
		if (days > 0) setScheduleType(ScheduleType.CYCLIC);
		else if (getScheduleType() == ScheduleType.CYCLIC) setScheduleType(ScheduleType.NONE);
	}
	public int getLeftCycleDays() { return getIntValue(IDD.PROGRAM_LEFT_DAY); }
	public void setLeftCycleDays(int days) { setFieldValue(IDD.PROGRAM_LEFT_DAY, (long) days); }
	
	// cycles
	
	public CyclingMode getCyclingMode() { return CyclingMode.fromIDD(getIntValue(IDD.PROGRAM_CYCLING_MODE)); }
	public void setCyclingMode(CyclingMode mode) { setFieldValue(IDD.PROGRAM_CYCLING_MODE, mode.toIDD()); }
	public int getCyclesPerStart() { return getIntValue(IDD.PROGRAM_CYCLES_PER_START); }
	/** @return false when the program has no such field */
	public boolean setCyclesPerStart(int cycles) { return setFieldValue(IDD.PROGRAM_CYCLES_PER_START, (long) cycles); }
	public int getLeftCyclesPerStart() { return getIntValue(IDD.PROGRAM_LEFT_CYCLES); }
	public boolean setLeftCyclesPerStart(int cycles) { return setFieldValue(IDD.PROGRAM_LEFT_CYCLES, (long) cycles); }
	/** @return the time (minutes) between cycles */
	public int getTimeBetweenCycles() { return getIntValue(IDD.PROGRAM_TIME_BETWEEN_CYCLES); }
	public void setTimeBetweenCycles(int minutes) { setFieldValue(IDD.PROGRAM_TIME_BETWEEN_CYCLES, (long) minutes); }
	public int getLeftBetweenCycles() { return getIntValue(IDD.PROGRAM_LEFT_BETW_CYCLE); }
	public void setLeftBetweenCycles(int value) { setFieldValue(IDD.PROGRAM_LEFT_BETW_CYCLE, (long) value); }
	/** @return the IDD index of the radiation set that starts cycles, 0 for none */
	public int getRadiationSet() { return getIntValue(IDD.PROGRAM_RADSET); }
	public void setRadiationSet(int index) { setFieldValue(IDD.PROGRAM_RADSET, (long) index); }
	public int getPriority() { return getIntValue(IDD.PROGRAM_PRIORITY); }
	public void setPriority(int priority) { setFieldValue(IDD.PROGRAM_PRIORITY, (long) priority); }
	
	// conditions: IDD indexes of conditions, 0 for none
	
	public int getCondition(ProgramActivationType type) { return getIntValue(IDD.PROGRAM_COND_START + type.ordinal()); }
	public void setCondition(ProgramActivationType type, int index) { setFieldValue(IDD.PROGRAM_COND_START + type.ordinal(), (long) index); }
	public int getStartCondition() { return getCondition(ProgramActivationType.START); }
	public void setStartCondition(int index) { setCondition(ProgramActivationType.START, index); }
	public int getStopCondition() { return getCondition(ProgramActivationType.STOP); }
	public void setStopCondition(int index) { setCondition(ProgramActivationType.STOP, index); }
	public int getEnableCondition() { return getCondition(ProgramActivationType.ENABLE); }
	public void setEnableCondition(int index) { setCondition(ProgramActivationType.ENABLE, index); }
	public int getDisableCondition() { return getCondition(ProgramActivationType.DISABLE); }
	public void setDisableCondition(int index) { setCondition(ProgramActivationType.DISABLE, index); }
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("sequence", getSequenceString())
				.append("schedule", getScheduleType().name())
				.append("priority", getPriority());
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("programs[%d]", getPosition());
	}
}
