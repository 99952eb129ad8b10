package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;

import java.io.Serializable;
import java.util.List;

/**
 * The log of one valve of a program's sequence in one run: planned and actual times, water,
 * flow and fertilizer dosages. The valve is given by its position in the program's sequence.
 * Water dosages are seconds in a time-based mode and thousandths of a volume unit otherwise;
 * flows are volume units per hour.
 */
public class SequenceLog implements Serializable {

	private int vid;
	private SequenceValveState state;
	private boolean diviated;
	private long plannedStart;
	private long plannedEnd;
	private long actualStart;
	private long actualEnd;
	private ValveDosageMode waterMode;
	private long waterPlanned;
	private long waterActual;
	private float flowPlanned;
	private float flowActual;
	private List<Fert> centralFerts = Lists.newArrayList();
	private List<Fert> localFerts = Lists.newArrayList();
	private float[] ec = new float[2];
	private float[] ph = new float[2];
	private float ecScale;
	private float phScale;

	private static class Fert implements Serializable {
		FertDosageMode mode;
		float planned;
		float actual;
	}

	public SequenceLog(int vid, SequenceValveState state, boolean diviated) {
		this.vid = vid;
		this.state = state;
		this.diviated = diviated;
	}

	public void setTimes(long plannedStart, long plannedEnd, long actualStart, long actualEnd) {
		this.plannedStart = plannedStart;
		this.plannedEnd = plannedEnd;
		this.actualStart = actualStart;
		this.actualEnd = actualEnd;
	}

	public void setWater(ValveDosageMode mode, long planned, long actual, float flowPlanned, float flowActual) {
		this.waterMode = mode;
		this.waterPlanned = planned;
		this.waterActual = actual;
		this.flowPlanned = flowPlanned;
		this.flowActual = flowActual;
	}

	public void addFert(boolean central, FertDosageMode mode, float planned, float actual) {
		Fert f = new Fert();
		f.mode = mode;
		f.planned = planned;
		f.actual = actual;
		(central ? centralFerts : localFerts).add(f);
	}

	public void setEcph(boolean ec, float planned, float actual, float scale) {
		float[] values = ec ? this.ec : this.ph;
		values[0] = planned;
		values[1] = actual;
		if (ec)
			ecScale = scale;
		else
			phScale = scale;
	}

	public int getVid() { return vid; }

	public SequenceValveState getState() { return state; }

	public boolean isDiviated() { return diviated; }

	public long getTime(boolean start, boolean planned) {
		if (start)
			return planned ? plannedStart : actualStart;
		return planned ? plannedEnd : actualEnd;
	}

	/**
	 * Planned and actual durations in milliseconds.
	 */
	public Pair<Long, Long> getDurations() {
		return new Pair<Long, Long>(plannedEnd - plannedStart, actualEnd - actualStart);
	}

	public ValveDosageMode getWaterMode() { return waterMode; }

	public long getWaterPlanned() { return waterPlanned; }

	public long getWaterActual() { return waterActual; }

	public float getWaterFlow(boolean planned) {
		return planned ? flowPlanned : flowActual;
	}

	/**
	 * The water in volume units: a time-based dosage is turned into a volume through the flow.
	 */
	public float getWaterVolume(boolean planned) {
		long dosage = planned ? waterPlanned : waterActual;
		if (waterMode.isTimeBased())
			return getWaterFlow(planned) * dosage / 3600f;
		return dosage / 1000f;
	}

	public int getNofFerts(boolean central) {
		return (central ? centralFerts : localFerts).size();
	}

	public float getFertDosage(boolean central, boolean planned, int i) {
		Fert f = (central ? centralFerts : localFerts).get(i);
		return planned ? f.planned : f.actual;
	}

	public FertDosageMode getFertMode(boolean central, int i) {
		return (central ? centralFerts : localFerts).get(i).mode;
	}

	/**
	 * The EC (or, for ec false, the pH) planned or actual.
	 */
	public float getEcphDosage(boolean ec, boolean planned) {
		float[] values = ec ? this.ec : this.ph;
		return planned ? values[0] : values[1];
	}

	public float getScaleDosage(boolean ec) {
		return ec ? ecScale : phScale;
	}
}
