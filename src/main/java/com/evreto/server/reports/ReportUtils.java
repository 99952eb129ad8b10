/*
 * Static helpers for scheduled reports: report2Cron turns a ReportSchedule into a Quartz cron
 * string, and report2interval uses that string to find the span the latest run covers. Both shift
 * times by the delay from calcDelay. sanitizeRate coarsens a requested rate when the reporting
 * interval is long, getFertType picks a fertilizer column type, and the two find...Regions methods
 * compute spreadsheet merge regions over runs of columns.
 */
package com.evreto.server.reports;

import com.google.common.collect.Lists;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportException;
import com.evreto.server.core.ReportSchedule;
import com.evreto.server.reports.model.Column;
import com.evreto.server.reports.model.ReportColumnType;

import java.util.List;
import java.util.TimeZone;

import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.quartz.CronExpression;

public class ReportUtils {
	
	/**
	 * Builds a Quartz cron (seconds, minutes, hours, day of month, month, day of week, optional
	 * year; Monthly omits the year) that fires at the schedule's rate offset by calcDelay. Example
	 * with a delay of 90: Daily gives '0 30 1 * * ? *', 01:30 each day, while Hourly sees 90 % 60
	 * = 30 and gives '0 30 0/1 ? * * *', minute 30 of every hour. None and any other unlisted rate
	 * yield an empty string.
	 */
	public static String report2Cron(Report rep) { 
		ReportSchedule sch = rep.getSchedule();
		
		int delay = calcDelay(sch);
		int dMin = delay % 60;
		int dHour = delay / 60;		
		int wStart = sch.getWeekStart();
			
		switch (sch.getRate()) {
			case Hourly:
				return String.format("0 %d %d/1 ? * * *", dMin, dHour);
			case Daily:
				return String.format("0 %d %d * * ? *", dMin, dHour);
			case Weekly:
				// Quartz day of the week numeration is [1...7] = [Sunday...Saturday], one above the ReportSchedule week start
				return String.format("0 %d %d ? * %d *", dMin, dHour, wStart >= 7 ? 1 : wStart + 1);
			case Monthly:
				return  String.format("0 %d %d 1 * ?", dMin, dHour);
			case Yearly:
				return  String.format("0 %d %d 1 1 ? *", dMin, dHour);
			case Custom:
				// cron works in seconds
				long seconds = new Duration(sch.getStartTime()).getMillis() / 1000;
				// Custom ignores the delay and fires daily at startTime: 30600000 ms is 30600 s,
				// giving '0 30 8 * * ? *' for 08:30.
				return String.format("%d %d %d * * ? *", seconds % 60, (seconds / 60) % 60, seconds / 3600);
			default:
				return "";
		}
	}
	
	/**
	 * For non-custom schedules, finds the last two cron fire times before now and shifts both back
	 * by the delay. Example: Daily with a delay of 30 fires at 00:30; at 10:00 the fires are
	 * yesterday and today at 00:30, and the interval runs from yesterday 00:00 to today 00:00. Any
	 * failure, including a cron string Quartz cannot parse, becomes a ReportException.
	 */
	public static Interval report2interval(Report rep, TimeZone tz) throws ReportException {
		ReportSchedule sch = rep.getSchedule();
		
		// The span ends today at midnight in tz plus startTime and starts coverage ms earlier, so
		// a start of 6 h and a coverage of 24 h give yesterday 06:00 to today 06:00.
		if (sch.isCustom()) {
			DateTime start = new DateTime(DateTimeZone.forTimeZone(tz)).withTimeAtStartOfDay();
			DateTime end = start.plusMillis(sch.getStartTime());
			return new Interval(end.minusMillis(sch.getCoverage()), end);
		}
		
		CronExpression ce;
		try {
			String cron = report2Cron(rep);
			ce = new CronExpression(cron);
			// The zone fixes which wall-clock hours the cron fields mean; without it Quartz uses
			// the JVM default zone.
			ce.setTimeZone(tz);
			
			DateTime curr;
			DateTime prev = DateTime.now();
			DateTime next = new DateTime(ce.getNextValidTimeAfter(prev.toDate()));
			curr = prev;
			
			// step back minute by minute to find the last two fire times before now
			do {
				curr = curr.minusMinutes(1);
				next = new DateTime(ce.getNextValidTimeAfter(curr.toDate()));
			}
			while (!next.isBefore(prev));
			// Searching from one minute before the found fire time makes the second loop return
			// the fire time before it; end keeps the later one.
			prev = next.minusMinutes(1);
			curr = prev;
			DateTime end = next;
			do {
				curr = curr.minusMinutes(1);
				next = new DateTime(ce.getNextValidTimeAfter(curr.toDate()));
			}
			while (!next.isBefore(prev));
		
			int delay = calcDelay(sch);
			return new Interval(next.minusMinutes(delay), end.minusMinutes(delay));	
		}
		catch (Exception e) {
			throw new ReportException(e);
		}
	}
	
	// delay applied to the report interval in minutes
	private static int calcDelay(ReportSchedule sch) {
		// The property defaults to 0, giving no offset; for hourly schedules only the minutes past
		// the hour count, so 90 becomes 30 and the hourly cron gets no hour offset.
		int delay = Environment.getInteger("com.evreto.server.reports.delay", 0);
		return 	sch.isHourly() ? delay % 60 : delay;
	}

	public static void sanitizeRate(Report report, Interval ri) { 
		sanitizeRate(report.getParams(), ri);
	}

	/**
	 * Reads the rate, defaulting to Custom, and rewrites it to a coarser one when the interval's
	 * whole days exceed the configured limits (defaults 31, 365 and 730). Example: Hourly over 40
	 * days becomes Daily, Daily over 400 days becomes Weekly, and Hourly, Daily or Weekly over 730
	 * days becomes Monthly. Custom and other rates are left alone, and any exception, such as an
	 * unknown rate name, is swallowed, leaving params unchanged.
	 */
	public static void sanitizeRate(OptionsBag params, Interval ri) {
		
		try { 
			Rate rate = Rate.valueOf(params.getString(OptionsBag.Key.rate, Rate.Custom.name()));
			// reporting ranges limits in days
			int wr = Environment.getInteger("com.evreto.report.rateWeeklyRangeLimit", 2 * 365);
			int dr = Environment.getInteger("com.evreto.report.rateDailyRangeLimit", 365);
			int hr = Environment.getInteger("com.evreto.report.rateHourlyRangeLimit", 31);
			
			long days = ri.toDuration().getStandardDays();
			switch (rate) {
				case Hourly:
					if (days > wr)
						params.setString(OptionsBag.Key.rate, Rate.Monthly.name());
					else if (days > dr)
						params.setString(OptionsBag.Key.rate, Rate.Weekly.name());
					else if (days > hr)
						params.setString(OptionsBag.Key.rate, Rate.Daily.name());
					break;
				case Weekly:
				case Daily:
					if (days > wr)
						params.setString(OptionsBag.Key.rate, Rate.Monthly.name());
					else if (days > dr)
						params.setString(OptionsBag.Key.rate, Rate.Weekly.name());
					break;
				default:
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * A time-based dosage selects the _T column variants; then isTank picks central over local and
	 * isPlan picks planned over actual, giving one of eight types.
	 */
	public static ReportColumnType getFertType(boolean isTank, FertDosageMode fdm, boolean isPlan) {
		
		if (fdm.isTimeBased())
			return isTank ? (isPlan ? ReportColumnType.CENTRAL_F_PLAN_T : ReportColumnType.CENTRAL_F_ACT_T) : 
							(isPlan ? ReportColumnType.LOCAL_F_PLAN_T : ReportColumnType.LOCAL_F_ACT_T);
		
		return isTank ? (isPlan ? ReportColumnType.CENTRAL_F_PLAN : ReportColumnType.CENTRAL_F_ACT) : 
						(isPlan ? ReportColumnType.LOCAL_F_PLAN : ReportColumnType.LOCAL_F_ACT);
	}
	
    /**
     * Emits one region, rows rowIgnore to frow, for each maximal run of adjacent columns whose
     * type is in crts. Example: types A B B A B with crts {B} give columns 1-2 and 4-4, the last
     * one added after the loop.
     */
    public static List<CellRangeAddress> findGroupRegions(List<Column> tcs, List<ReportColumnType> crts, int rowIgnore, int frow) {
        
        List<CellRangeAddress> ret = Lists.newArrayList();
        int col = -1;
        for (int i = 0; i < tcs.size(); i++) { 
            Column c = tcs.get(i);
            boolean hc = crts.contains(c.getType());
            if (hc && col == -1)
                col = i;
            else if (!hc && col != -1) { 
                ret.add(new CellRangeAddress(rowIgnore, frow, col, i - 1));
                col = -1;
            }
        }
        // trailing run of matching columns
        if (col != -1) 
            ret.add(new CellRangeAddress(rowIgnore, frow, col, tcs.size() - 1));
        
        return ret;
    }
    
 // group cells by injector numbers to have local/central sub-cells under the same injector group
    public static List<CellRangeAddress> findInjectorRegions(List<Column> tcs, List<ReportColumnType> crts, int rowIgnore, int frow) {
        
        List<CellRangeAddress> ret = Lists.newArrayList();
        int inum = -1;
        int fcol = -1;
        for (int i = 0; i < tcs.size(); i++) { 
            Column c = tcs.get(i);
            if (crts.contains(c.getType())) {
                // Within a run, a column starts a new group only when its index exceeds the
                // current group's index; equal or lower indices join the current group. Example:
                // matching columns with indices 1 1 2 2 give regions 0-1 and 2-3.
                if (inum < c.getIndex()) {
                    if (fcol > -1)
                        ret.add(new CellRangeAddress(rowIgnore, frow, fcol, i - 1));
                    fcol = i;
                    inum = c.getIndex();
                }
            }
            else {
                // A non-matching column closes any open group and resets the index, so the next
                // matching column always starts a new group.
                if (fcol > -1)
                    ret.add(new CellRangeAddress(rowIgnore, frow, fcol, i - 1));
                fcol = -1;
                inum = -1;
            }       
        }
        if (fcol > -1)
            ret.add(new CellRangeAddress(rowIgnore, frow, fcol, tcs.size() - 1));
        
        return ret;
    }	
}
