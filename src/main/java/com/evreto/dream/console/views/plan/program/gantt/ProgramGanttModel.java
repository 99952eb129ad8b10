package com.evreto.dream.console.views.plan.program.gantt;

import com.google.common.collect.Lists;
import com.jidesoft.gantt.DefaultGanttEntry;
import com.jidesoft.gantt.DefaultGanttModel;
import com.jidesoft.gantt.GanttEntry;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.range.Range;
import com.jidesoft.range.TimeRange;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

/**
 * ProgramGanttModel models the scheduled runs of the device programs within a view period. One entry is built per
 * program, with a sub entry per scheduled cycle. The model range is set from the built entries in buildModel.
 *
 * @see DefaultGanttModel
 */
public class ProgramGanttModel extends DefaultGanttModel<Date, DefaultGanttEntry<Date>> {

	private TimeRange viewPeriod;
	/**
	 * Read from the device in buildModel and used by the runlist helpers; they hold the last
	 * values read.
	 */
	int rlistCurrentDay;
	int rlistSize;

	public ProgramGanttModel(TreeTableModel<DefaultGanttEntry<Date>> treeTableModel, TimeRange viewPeriod) {
		super(treeTableModel);

		// We begin with some period of time, which is determined as TimeRange (can be one or several days)
		this.viewPeriod = viewPeriod;
		// buildModel replaces this range when an image is present; without one, the range stays as
		// set here.
		setRange(new TimeRange(viewPeriod));

		buildModel();
	}

	public TimeRange getViewPeriod() {
		return viewPeriod;
	}

	public void setViewPeriod(TimeRange viewPeriod) {
		this.viewPeriod = viewPeriod;
		buildModel();
	}
	
	/**
	 * Row index in the tree table rows, matched by program id; -1 for a null or unlisted program.
	 * Every row must be a ProgramGanttTask.
	 */
	public int getProgramRow(Program program) {
		if (program == null)
			return -1;
		
		int rowIndex = 0;
		@SuppressWarnings("unchecked")
		TreeTableModel<DefaultGanttEntry<Date>> treeTableModel = (TreeTableModel<DefaultGanttEntry<Date>>) getTreeTableModel();
		for (DefaultGanttEntry<Date> row : treeTableModel.getRows()) {
			ProgramGanttTask task = (ProgramGanttTask) row;
			if (task.getProgram().getId().equals(program.getId()))
				return rowIndex;
			
			rowIndex++;
		}
		
		return -1;
	}

	/**
	 * Removes all gantt entries from the model table.
	 */
	private void removeAll() {
		List<DefaultGanttEntry<Date>> list = Lists.newArrayList();
		@SuppressWarnings("unchecked")
		TreeTableModel<DefaultGanttEntry<Date>> treeTableModel = (TreeTableModel<DefaultGanttEntry<Date>>) getTreeTableModel();
		treeTableModel.setOriginalRows(list);
	}

	private void buildModel() {
		// Clearing first means a missing image still leaves an empty table.
		removeAll();

		// * =========== STEP 1 - CHECK PRECONDITIONS
		//
		// Check the device is in the image. If not, we have nothing to do.
		DeviceImage image = Context.getImage();
		if (image == null)
			return;

		// * =========== STEP 2 - GRAB THE INITIAL PROGRAM INFORMATION
		Dream device = (Dream) image.getDevice();
		rlistCurrentDay = device.getRlistCurrentDay();
		rlistSize = device.getRlistSize();

		// * =========== STEP 3 - GENERATE ALL THE ENTRIES
		// At this stage, we list all programs and models them one by one.
		TimeRange modelRange = new TimeRange(viewPeriod.lower(), viewPeriod.lower());
		for (Program program : image.getIterable(Program.class)) {
			DefaultGanttEntry<Date> item = buildProgramEntry(program);
			if (item != null) {
				// Correct modelRange according to the new entry
				modelRange = TimeRange.union(modelRange, (TimeRange) item.getRange());
				addGanttEntry(item);
			}
		}

		// * =========== STEP 4 - FIXING THE GANTT TIME RANGE
		setRange(extendRangeToDayBounds(modelRange));
	}

	/**
	 * Builds the gantt entry of a program according to its schedule type.
	 *
	 * @param program - the program we analyze.
	 * @return the entry, or null if the program has no start time, is frozen or has an unsupported schedule type
	 */
	private DefaultGanttEntry<Date> buildProgramEntry(Program program) {
		// Ignore void and frozen programs
		if (program.getStartTime() == 0)
			return null;

		if (program.getState() == ProgramState.FROZEN)
			return null;

		switch (program.getScheduleType()) {
			case RUNLIST:
				return processRunListSchedule(program);
			case CYCLIC:
				return processDaysSchedule(program);
			default:
				return null;
		}
	}

	private DefaultGanttEntry<Date> processRunListSchedule(Program program) {
		// The runlist method scans the entire duration of the gantt view
		// in order to decide which days in the runlist are opened.

		TimeRange totalRange = getDayRangeForDate(viewPeriod.lower());
		List<GanttEntry<Date>> subEntries = Lists.newArrayList();
		List<ScheduleAction> plist = program.getRunList();

		int startDay = deriveRListCurrentDayForDate(viewPeriod.lower(), rlistSize, rlistCurrentDay);

		int totalDaysAdded = 0;
		Calendar start = Helper.getTargetCalendar();
		Calendar nextDayStart = Helper.getTargetCalendar();
		int totalCycles = program.getCyclesPerStart();

		if (totalCycles == 0)
			totalCycles = 1;

		// Runs until the generated cycles pass the view's last day. An empty runlist builds
		// nothing.
		while (firstDateAfterOrSameDay(viewPeriod.upper(), totalRange.upper()) && !start.getTime().after(viewPeriod.upper()) && rlistSize != 0) {
			// Runlist days are 1-based and bounded by both rlistSize and the action list length;
			// the next pass wraps to day 1.
			for (int day = startDay; day <= rlistSize && day <= plist.size(); day++) {
				start.setTime(viewPeriod.lower());
				// totalDaysAdded counts calendar days from the view start across passes, so each
				// iteration moves to the next day.
				start.add(Calendar.DAY_OF_MONTH, totalDaysAdded++);
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				start.set(Calendar.SECOND, 0);
				// The program start time is in minutes after midnight.
				start.add(Calendar.MINUTE, program.getStartTime());

				if (start.getTime().after(viewPeriod.upper()))
					break;

				if (plist.get(day - 1) != ScheduleAction.NOTHING) {

					// Pass through the start times of the day and add the required cycles for each one.
					List<Integer> startTimes = program.getStartTimes();

					// Start times after the first are absolute minutes, converted to a step from
					// the previous one. For example, 360 then 720 moves start forward by 360
					// minutes.
					for (int idx = 0; idx < startTimes.size(); idx++) {

						// This is the time we are going to add.
						int startTime = startTimes.get(idx);

						if (idx > 0) {
							// A zero start time ends the list of additional start times.
							if (startTime == 0)
								break;

							// For the 2nd and following times, we are building "advances" over the previous time.
							startTime -= startTimes.get(idx - 1);
							start.add(Calendar.MINUTE, startTime);
						}

						// Limit the cycles to the start of the next active day, and add cycles accordingly.
						nextDayStart.setTime(start.getTime());
						// Cycles are cut off at the same time on the next active runlist day.
						nextDayStart.add(Calendar.DAY_OF_MONTH, daysUntilNextActiveDay(plist, day));

						// Whether we actually draw it or not is another question, but the cycle does contribute
						// to the range.
						TimeRange cycleRange = addCycles(program, (Calendar) start.clone(), nextDayStart, subEntries, plist.get(day - 1));
						totalRange = TimeRange.union(totalRange, cycleRange);
					}

					// Terminate the loop once the generated cycles have passed the end of the view.
					if (!firstDateAfterOrSameDay(viewPeriod.upper(), totalRange.upper()))
						break;
				}
			}
			startDay = 1;
		}
		// A program with no cycles still gets a zero-length row at the view start.
		if (subEntries.size() == 0)
			return createEmptyItem(program);
		
		// Sub entries ending after the view end are clipped in place, and the row spans the union
		// of all of them.
		TimeRange entryRange = new TimeRange((TimeRange) subEntries.get(0).getRange());
		if (entryRange.upper().after(viewPeriod.upper()))
			entryRange.setMax(viewPeriod.upper());
		for (GanttEntry<Date> entry : subEntries) {
			if (entry.getRange().upper().after(viewPeriod.upper()))
				((TimeRange) entry.getRange()).setMax(viewPeriod.upper());
			entryRange = TimeRange.union(entryRange, (TimeRange) entry.getRange());
		}
		
		DefaultGanttEntry<Date> item = new ProgramGanttTask(program, entryRange.lower(), entryRange.upper(), null);
		item.setSubEntries(subEntries);
		return item;
	}
	
	private DefaultGanttEntry<Date> processDaysSchedule(Program program) {
			int irrigateEvery = program.getDaysCycle();
			int todayBeginIn = program.getLeftCycleDays();

			// Number of days from the start of the view until the first irrigation day.
			int beginIn = deriveBeginInForDate(viewPeriod.lower(), todayBeginIn, irrigateEvery);
			TimeRange totalRange = getDayRangeForDate(viewPeriod.lower());
			List<GanttEntry<Date>> subEntries = Lists.newArrayList();

			Calendar start = Helper.getTargetCalendar();
			start.setTime(viewPeriod.lower());
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.add(Calendar.MINUTE, program.getStartTime());
			start.add(Calendar.DAY_OF_MONTH, beginIn);

			int totalCycles = program.getCyclesPerStart();

			if (totalCycles == 0)
				totalCycles = 1;

			Calendar nextTimeStart = Helper.getTargetCalendar();

			while (firstDateAfterOrSameDay(viewPeriod.upper(), totalRange.upper())) {
				// First start time of this irrigation day; the next day is counted from it.
				Calendar dayStart = (Calendar) start.clone();
				// Pass through the start times of the day and add the required cycles for each one.
				List<Integer> startTimes = program.getStartTimes();

				for (int idx = 0; idx < startTimes.size(); idx++) {

					// This is the time we are going to add.
					int startTime = startTimes.get(idx);

					if (idx > 0) {
						// A zero start time ends the list of additional start times.
						if (startTime == 0)
							break;

						// For the 2nd and following times, we are building "advances" over the previous time.
						startTime -= startTimes.get(idx - 1);
						start.add(Calendar.MINUTE, startTime);
					}

					// Limit the cycles to the next irrigation day, and add cycles accordingly.
					nextTimeStart.setTime(start.getTime());
					// Cycles are cut off at the same time irrigateEvery days later.
					nextTimeStart.add(Calendar.DAY_OF_MONTH, irrigateEvery);
					TimeRange cycleRange = addCycles(program, (Calendar) start.clone(), nextTimeStart, subEntries, null);
					totalRange = TimeRange.union(totalRange, cycleRange);
				}
				start.setTime(dayStart.getTime());
				start.add(Calendar.DAY_OF_MONTH, irrigateEvery);
			}

			if (subEntries.size() == 0)
				return createEmptyItem(program);
			
			TimeRange entryRange = new TimeRange((TimeRange) subEntries.get(0).getRange());
			if (entryRange.upper().after(viewPeriod.upper()))
				entryRange.setMax(viewPeriod.upper());
			for (GanttEntry<Date> entry : subEntries) {
				if (entry.getRange().upper().after(viewPeriod.upper()))
					((TimeRange) entry.getRange()).setMax(viewPeriod.upper());
				entryRange = TimeRange.union(entryRange, (TimeRange) entry.getRange());
			}
			
			ProgramGanttTask item = new ProgramGanttTask(program, entryRange.lower(), entryRange.upper(), null);
			item.setSubEntries(subEntries);
			return item;
	}

	/**
	 * Adds up to cyclesPerStart cycles of plannedDuration seconds. Each next cycle starts
	 * timeBetweenCycles seconds after the previous start, or at its end if that is later. It stops
	 * once a start passes nextTimeStart. Example: 1800 s duration and 600 s between gives 06:00
	 * then 06:30.
	 */
	private TimeRange addCycles(Program program, Calendar cycleStart, Calendar nextTimeStart, List<GanttEntry<Date>> subEntries, ScheduleAction plistAction) {

		int duration = program.getPlannedDuration();
		int totalCycles = program.getCyclesPerStart();
		// Never null on return, since at least one cycle is always counted.
		TimeRange totalRange = null;

		if (totalCycles == 0)
			totalCycles = 1;
		
		for (int cycle = 0; cycle < totalCycles; cycle++) {
			Calendar end = Helper.getTargetCalendar();
			end.setTime(cycleStart.getTime());
			end.add(Calendar.SECOND, duration);
			TimeRange range = new TimeRange(cycleStart.getTime(), end.getTime());
			if (totalRange == null)
				totalRange = new TimeRange(cycleStart.getTime(), end.getTime());
			else
				totalRange = TimeRange.union(totalRange, range);
			// The range has already joined totalRange, so a cycle after the view's last day still
			// extends the result. That is what ends the caller loops.
			if (!firstDateAfterOrSameDay(viewPeriod.upper(), range.lower()))
				break;
			
			ProgramGanttTask sub = new ProgramGanttTask(program, cycleStart.getTime(), end.getTime(), plistAction);
			subEntries.add(sub);

			cycleStart.add(Calendar.SECOND, program.getTimeBetweenCycles());

			if (end.getTime().after(cycleStart.getTime())) {
				cycleStart.setTime(end.getTime());
			}

			if (cycleStart.getTime().after(nextTimeStart.getTime())) {
				break;
			}
		}
		return totalRange;
	}

	private TimeRange getDayRangeForDate(Date date) {
		Calendar cal = Helper.getTargetCalendar();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		long fromMili = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long toMili = cal.getTimeInMillis();

		return new TimeRange(fromMili, toMili);
	}

	private TimeRange extendRangeToDayBounds(TimeRange range) {
		Calendar cal = Helper.getTargetCalendar();
		cal.setTime(range.lower());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		long fromMili = cal.getTimeInMillis();

		cal.setTime(range.upper());
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long toMili = cal.getTimeInMillis();

		return new TimeRange(fromMili, toMili);
	}

	private boolean firstDateAfterOrSameDay(Date firstDate, Date secondDate) {
		// True when firstDate is later, or on the same calendar day even if earlier in that day.
		return firstDate.after(secondDate) || DateUtils.isSameDay(firstDate, secondDate);
	}

	/**
	 * Returns the number of calendar days from the start date until the day of the end date
	 * (0 if the end date is not after the start date).
	 *
	 * @param startDate - start date
	 * @param endDate - end date
	 * @return the number of days
	 */
	private int daysBetween(Calendar startDate, Calendar endDate) {
		Calendar date = (Calendar) startDate.clone();
		int daysBetween = 0;
		// Example: Mon 23:00 to Tue 01:00 gives 1; any end on or before the start's day gives 0.
		while (date.before(endDate) && !DateUtils.isSameDay(date, endDate)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	/**
	 * Calculate the *actual* runlist day based on target date, number of days in the runlist
	 * and the current runlist day as set inside the device.
	 *
	 * @param inputDate - the date for which to calculate
	 * @param rlistSize - the size of the runlist
	 * @param rlistCurrentDay - base current day to calculate from
	 * @return the runlist day that would be used to add program cycles in that day (1 to rlistSize), or 0 for an
	 *         empty runlist
	 */
	private int deriveRListCurrentDayForDate(Date inputDate, int rlistSize, int rlistCurrentDay) {
		if (rlistSize == 0)
			return 0;

		Calendar input = Helper.getTargetCalendar();
		input.setTime(inputDate);

		int daysBetween = daysBetween(Helper.getTargetCalendar(), input);
		// Example: size 7, current day 5, 10 days ahead: (5 + 3) % 7 = 1. A result of 0 means the
		// last day, e.g. day 4 three days ahead gives 7.
		int newRListDay = (rlistCurrentDay + (daysBetween % rlistSize)) % rlistSize;

		return newRListDay == 0 ? rlistSize : newRListDay;
	}

	/**
	 * Calculate how many days after the input date the program opens next, based on the days left
	 * as of today and the days cycle.
	 *
	 * @param inputDate - target date for which to create the model
	 * @param todayBeginIn - number of days from today until the program opens
	 * @param irrigateEvery - days cycle of the program
	 * @return the number of days from the input date until the program opens
	 */
	private int deriveBeginInForDate(Date inputDate, int todayBeginIn, int irrigateEvery) {

		Calendar input = Helper.getTargetCalendar();
		input.setTime(inputDate);

		int daysBetween = daysBetween(Helper.getTargetCalendar(), input);
		// The date is still within today's countdown, so the remaining days are simply the
		// difference.
		if (daysBetween <= todayBeginIn)
			return todayBeginIn - daysBetween;

		int result = irrigateEvery;
		// Counts down once per day past the first opening. Example: todayBeginIn 2, every 3, 6
		// days ahead gives 2, since openings fall on days 2, 5 and 8.
		for (int day = todayBeginIn; day < daysBetween; day++) {
			if (--result == 0)
				result = irrigateEvery;
		}

		// A full countdown means the date is itself an opening day.
		if (result == irrigateEvery)
			result = 0;
		return result;
	}

	/**
	 * Create an empty gantt entry and return it.
	 */
	private DefaultGanttEntry<Date> createEmptyItem(Program program) {
		return new ProgramGanttTask(program, viewPeriod.lower(), viewPeriod.lower(), null);
	}

	/**
	 * Days from startDay to the next active runlist day, wrapping past rlistSize to day 1.
	 * Example: active days 2 and 5 of 7, from day 2, gives 3. With no other active day, gives
	 * rlistSize. The action list needs at least rlistSize items.
	 */
	private int daysUntilNextActiveDay(List<ScheduleAction> plist, int startDay) {
		startDay++;
		if (startDay > rlistSize)
			startDay = 1;
		int days = 1;
		while (days < rlistSize) {
			for (int day = startDay; day <= rlistSize; day++) {
				if (plist.get(day - 1) != ScheduleAction.NOTHING)
					return days;
				days++;
			}
			startDay = 1;
		}
		return days;
	}
}
