package com.evreto.commons.utils;

import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SequenceLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.joda.time.Interval;

/**
 * Makes simulated irrigation logs of a program, for demonstrations and tests: one run every
 * period over a time range, its sequence valves watering one after the other for the program's
 * planned duration. Actual values stray from the planned ones by up to the given percentage.
 */
public class IrrigationLogger {
	private final Random random = new Random();
	private int randomPercentage;
	private int nofFerts;
	private float[] ecph;

	/**
	 * @param randomPercentage how far actual values may stray from planned ones, 0 for none
	 * @param nofFerts central fertilizers dosed on each valve
	 * @param ecph EC planned, actual and scale, then pH planned, actual and scale; null for none
	 */
	public IrrigationLogger(int randomPercentage, int nofFerts, float[] ecph) {
		this.randomPercentage = randomPercentage;
		this.nofFerts = nofFerts;
		this.ecph = ecph;
	}

	/**
	 * The runs that start every period inside the interval and end before it does. A program
	 * without a planned duration runs for half the period.
	 */
	public List<ProgramLog> generate(Program program, Interval interval, long period) {
		List<ProgramLog> logs = new ArrayList<ProgramLog>();
		int nofValves = Math.max(1, program.getNofSequenceValves());
		long planned = program.getPlannedDuration() > 0 ? program.getPlannedDuration() * 1000L : period / 2;
		long perValve = planned / nofValves;
		int cycle = 0;
		for (long start = interval.getStartMillis(); start + planned <= interval.getEndMillis(); start += period) {
			List<SequenceLog> valves = new ArrayList<SequenceLog>();
			long actual = start;
			for (int vid = 0; vid < nofValves; vid++) {
				long duration = randomize(perValve);
				SequenceLog slog = new SequenceLog(vid, SequenceValveState.FINISHED, duration != perValve);
				long plannedStart = start + vid * perValve;
				slog.setTimes(plannedStart, plannedStart + perValve, actual, actual + duration);
				slog.setWater(ValveDosageMode.TIME, perValve / 1000, duration / 1000, 0, 0);
				for (int f = 0; f < nofFerts; f++) {
					slog.addFert(true, FertDosageMode.LITRE, 10, randomize(10f));
				}
				if (ecph != null) {
					slog.setEcph(true, ecph[0], randomize(ecph[1]), ecph[2]);
					slog.setEcph(false, ecph[3], randomize(ecph[4]), ecph[5]);
				}
				valves.add(slog);
				actual += duration;
			}
			ProgramLog log = new ProgramLog(program.getId(), ++cycle, program.getSequenceString(), start, start, actual);
			log.getSequenceLog().addAll(valves);
			logs.add(log);
		}
		return logs;
	}

	private long randomize(long value) {
		return Math.round(randomize((double) value));
	}

	private float randomize(float value) {
		return (float) randomize((double) value);
	}

	private double randomize(double value) {
		return value * (1 + (random.nextDouble() * 2 - 1) * randomPercentage / 100.0);
	}
}
