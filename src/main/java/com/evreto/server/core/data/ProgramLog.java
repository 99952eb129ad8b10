package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The log of one run (cycle) of a program, with the logs of its sequence valves. The sequence
 * text lists the valves in order: units are separated by commas and the valves of one unit,
 * which open together, by '+', as in "V1+V2, V3".
 */
public class ProgramLog implements Serializable {

	private ID programID;
	private int cycle;
	private String sequence;
	private long startTime;
	private long endTime;
	private long plannedStartTime;
	private ProgramState state;
	private StartReason startReason = StartReason.NONE;
	private StopReason stopReason = StopReason.NONE;
	private boolean ecphDiviated;
	private List<SequenceLog> sequenceLog = Lists.newArrayList();

	public ProgramLog(ID programID, int cycle, String sequence, long plannedStartTime, long startTime, long endTime) {
		this.programID = programID;
		this.cycle = cycle;
		this.sequence = sequence;
		this.plannedStartTime = plannedStartTime;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public ID getProgramID() { return programID; }

	public int getCycle() { return cycle; }

	public String getSequence() { return sequence; }

	public long getStartTime() { return startTime; }

	public long getEndTime() { return endTime; }

	/**
	 * How much later than planned the run started, in milliseconds (negative when earlier).
	 */
	public long getStartTimeDiviation() { return startTime - plannedStartTime; }

	public ProgramState getState() { return state; }
	public void setState(ProgramState state) { this.state = state; }

	public StartReason getStartReason() { return startReason; }
	public void setStartReason(StartReason startReason) { this.startReason = startReason; }

	public StopReason getStopReason() { return stopReason; }
	public void setStopReason(StopReason stopReason) { this.stopReason = stopReason; }

	public boolean isEcphDiviated() { return ecphDiviated; }
	public void setEcphDiviated(boolean ecphDiviated) { this.ecphDiviated = ecphDiviated; }

	/**
	 * The live list, in sequence order.
	 */
	public List<SequenceLog> getSequenceLog() { return sequenceLog; }

	/**
	 * A run is off plan when any of its valves is.
	 */
	public boolean isDiviated() {
		for (SequenceLog s : sequenceLog)
			if (s.isDiviated())
				return true;
		return false;
	}

	/**
	 * The name of the valve at the given position of the sequence, or "" past its end.
	 */
	public String getSequenceValveAt(int vid) {
		String[] valves = StringUtils.split(sequence != null ? sequence : "", ",+");
		return vid >= 0 && vid < valves.length ? valves[vid].trim() : "";
	}

	/**
	 * The valve logs grouped by unit: consecutive valves that were planned to start together.
	 */
	public List<List<SequenceLog>> split() {
		List<List<SequenceLog>> units = Lists.newArrayList();
		List<SequenceLog> unit = null;
		for (SequenceLog s : sequenceLog) {
			if (unit == null || unit.get(0).getTime(true, true) != s.getTime(true, true)) {
				unit = Lists.newArrayList();
				units.add(unit);
			}
			unit.add(s);
		}
		return units;
	}

	/**
	 * The earliest start (start true) or the latest end of the valve logs, planned or actual.
	 * Only meaningful when there are valve logs.
	 */
	public long getSequenceTimeOf(boolean start, boolean planned) {
		long time = start ? Long.MAX_VALUE : Long.MIN_VALUE;
		for (SequenceLog s : sequenceLog) {
			long t = s.getTime(start, planned);
			time = start ? Math.min(time, t) : Math.max(time, t);
		}
		return time;
	}

	/**
	 * Planned and actual run time in milliseconds. Without valve logs the planned time is 0.
	 */
	public Pair<Long, Long> getDurations() {
		if (sequenceLog.isEmpty())
			return new Pair<Long, Long>(0L, endTime - startTime);
		return new Pair<Long, Long>(getSequenceTimeOf(false, true) - getSequenceTimeOf(true, true),
				getSequenceTimeOf(false, false) - getSequenceTimeOf(true, false));
	}

	/**
	 * Planned and actual water of all valves, in volume units.
	 */
	public Pair<Float, Float> getWaterVolumes() {
		float planned = 0, actual = 0;
		for (SequenceLog s : sequenceLog) {
			planned += s.getWaterVolume(true);
			actual += s.getWaterVolume(false);
		}
		return new Pair<Float, Float>(planned, actual);
	}

	/**
	 * Planned and actual fertilizer dosages of all valves, central and local.
	 */
	public Pair<Float, Float> getFertVolumes() {
		float planned = 0, actual = 0;
		for (SequenceLog s : sequenceLog)
			for (boolean central : new boolean[] { true, false })
				for (int i = 0; i < s.getNofFerts(central); i++) {
					planned += s.getFertDosage(central, true, i);
					actual += s.getFertDosage(central, false, i);
				}
		return new Pair<Float, Float>(planned, actual);
	}

	/**
	 * True when any fertilizer of the run is dosed by time.
	 */
	public boolean isTimeBasedFertilization() {
		for (SequenceLog s : sequenceLog)
			for (boolean central : new boolean[] { true, false })
				for (int i = 0; i < s.getNofFerts(central); i++)
					if (s.getFertMode(central, i).isTimeBased())
						return true;
		return false;
	}
}
