package com.evreto.controllers.dream.model;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DosageType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.controllers.dream.types.ValveDosageMode;

import java.util.List;

/**
 * A step of a program's sequence: valves that work together on one plan (the first valve's), or
 * that start together each on its own plan, or a whole valve group. An empty unit of type UNKNOWN
 * holds a place.
 */
public class SequenceUnit {

	private final Program program;
	private final ValveGroup group;
	private final List<SequenceValve> valves = Lists.newArrayList();
	private SequenceUnitType type = SequenceUnitType.UNKNOWN;

	public SequenceUnit(Program program) {
		this.program = program;
		this.group = null;
	}
	
	/** A unit of a whole valve group, one sequence line working together. */
	public SequenceUnit(Program program, ValveGroup group) {
		this.program = program;
		this.group = group;
		this.type = SequenceUnitType.WORK_TOGETHER;
		valves.add(new SequenceValve(program, this, group));
	}
	
	public Program getProgram() { return program; }
	
	public SequenceUnitType getType() { return type; }
	
	public void setType(SequenceUnitType type) { this.type = type; }
	
	public List<SequenceValve> getValves() { return valves; }
	
	public void addValve(SequenceValve valve) { valves.add(valve); }
	
	public ValveGroup getGroup() { return group; }
	
	public boolean isGroupped() { return null != group; }
	
	public boolean isWorkingTogether() { return type == SequenceUnitType.WORK_TOGETHER; }
	
	/** Valves started together each keep their own plan; they are joined by "+". */
	public boolean isPlus() { return type == SequenceUnitType.START_TOGETHER; }
	
	/** @return true when a valve of the unit, or of its group, is this valve */
	public boolean contains(Valve valve) {
		if (isGroupped()) return group.getValves().contains(valve);
		for (SequenceValve sv : valves) {
			if (sv.getValve() == valve) return true;
		}
		return false;
	}
	
	/** @return the sum of the valves' nominal flows */
	public float getNominalFlow() {
		float flow = 0;
		for (SequenceValve sv : valves) flow += sv.getNominalFlow();
		return flow;
	}
	
	public List<ID> getParticipatingLines() {
		List<ID> ids = Lists.newArrayList();
		for (SequenceValve sv : valves) {
			Line line = sv.getLine();
			if (null != line && !ids.contains(line.getId())) ids.add(line.getId());
		}
		return ids;
	}
	
	/** @return true when the unit's valves are on more than one line */
	public boolean isMultilineLine() { return getParticipatingLines().size() > 1; }
	
	/** @return true when a valve of the unit gets central (or local) fertilizer */
	public boolean hasFertilization(boolean central) {
		for (SequenceValve sv : valves) {
			ImageField modes = sv.getField(central ? 117 : 113);
			for (int injector = 0; null != modes && injector < modes.getLength(); injector++) {
				if (sv.getFertDosageMode(injector, central) != FertDosageMode.NONE) return true;
			}
		}
		return false;
	}
	
	/** @return the valve whose plan a valve of this unit follows: the first one when working together */
	private SequenceValve planOf(SequenceValve valve) {
		return isWorkingTogether() && !valves.isEmpty() ? valves.get(0) : valve;
	}
	
	public FertDosageMode getFertDosageMode(SequenceValve valve, int injector, boolean central) {
		return planOf(valve).getFertDosageMode(injector, central);
	}
	
	public Object getFertPlanned(SequenceValve valve, int injector, boolean central) {
		return planOf(valve).getFertPlanned(injector, central);
	}
	
	public Object getWaterBefore(SequenceValve valve, boolean central) {
		SequenceValve plan = planOf(valve);
		return central ? plan.getWaterBeforeCentral() : plan.getWaterBeforeLocal();
	}
	
	public ValveDosageMode getWaterBeforeMode(SequenceValve valve, boolean central) {
		return planOf(valve).getWaterBeforeDosageMode();
	}
	
	public int getPlannedDuration(DosageType type, SequenceValve valve) {
		return planOf(valve).getPlannedDuration(type);
	}
	
	/** @param valve the index of a valve of the unit */
	public int getPlannedDuration(DosageType type, int valve) {
		return getPlannedDuration(type, valves.get(valve));
	}
	
	/** Each valve waters in its valve's dosage mode, time before fertilizing, and no fertilizer. */
	public void setDefaultDosageModes() {
		for (SequenceValve sv : valves) {
			Valve valve = sv.getValve();
			sv.resetWaterDosageMode(null == valve ? ValveDosageMode.TIME : valve.getDosageMode());
			sv.resetWaterBeforeDosageMode(ValveDosageMode.TIME);
		}
	}
	
	/**
	 * @return the unit as shown in a sequence: a group's sid, or the valves' sids joined by "&"
	 * when working together and by "+" when started together
	 */
	@Override
	public String toString() {
		if (isGroupped()) return group.getId().getSid();
		List<String> sids = Lists.newArrayList();
		for (SequenceValve sv : valves) sids.add(sv.toString());
		return Joiner.on(isPlus() ? "+" : "&").join(sids);
	}
}
