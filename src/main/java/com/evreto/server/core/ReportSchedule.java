/*
 * Holds a report's run schedule: the rate, the custom start and coverage offsets, the week start,
 * the time zone ID, the last and next run times and the delivery settings. The static factories
 * build none, periodic, custom or copied schedules, and each goes through the setters. Through
 * them a null rate, delivery type or options fall back to Rate.None, DeliveryType.NONE and an
 * empty OptionsBag, while a null time zone or ID leaves the current ID in place. The time zone is
 * stored only as an ID string and is resolved again on each getTimeZone call.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeliveryType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;

import java.io.Serializable;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.Duration;

public class ReportSchedule implements Serializable {

	// report generation type
	private Rate rate = Rate.None;
	
	// section start time in milliseconds since midnight - for custom reports only
	private int startTime;
	
	// section coverage time in milliseconds relative to the end time - for custom reports only
	private int coverage;
	
	// in [0...6] = Sunday...Saturday
	private int weekStart = 1; // Monday
	
	// time zone ID for the report schedule
	private String timeZoneID = TimeZone.getDefault().getID();
	
	// non-zero (last calculated) UTC time of the previous scheduled execution
	private long lastRun;
	
	// non-zero (next calculated) UTC time of the next scheduled execution
	private long nextRun;
	
	// email delivery
	private DeliveryType deliveryType = DeliveryType.NONE;
	
	// formatted delivery info
	private OptionsBag deliveryOptions = new OptionsBag();



	/**
	 * Every field keeps its default: Rate.None, so isScheduled is false, a Monday week start and
	 * the JVM default time zone ID.
	 */
	public static ReportSchedule none() {
		return new ReportSchedule();
	}
	
	public static ReportSchedule periodic(Rate rate) {
		ReportSchedule reportSchedule = new ReportSchedule();
		reportSchedule.setRate(rate);
		return reportSchedule;
	}

	/**
	 * weekStart is stored without a range check; report2Cron turns 0...6 into Quartz days 1...7
	 * and sends 7 or more to Sunday.
	 */
	public static ReportSchedule periodic(Rate rate, int weekStart) {
		ReportSchedule reportSchedule = new ReportSchedule();
		reportSchedule.setRate(rate);
		reportSchedule.setWeekStart(weekStart);
		return reportSchedule;
	}
	
	/**
	 * Both durations are cast from long to int milliseconds, so they must stay under
	 * Integer.MAX_VALUE, about 24.8 days. Example: a 6 hour start and a 24 hour coverage store
	 * 21600000 and 86400000.
	 */
	public static ReportSchedule custom(Duration startTime, Duration duration) {
		ReportSchedule reportSchedule = new ReportSchedule();
		reportSchedule.setRate(Rate.Custom);
		reportSchedule.setStartTime((int) startTime.getMillis());
		reportSchedule.setCoverage((int) duration.getMillis());
		return reportSchedule;
	}	

	/**
	 * Copies field by field into a new instance. The delivery options are put entry by entry into
	 * the copy's own new OptionsBag, so later puts on one schedule do not show in the other. The
	 * time zone passes through getTimeZone, so an ID that TimeZone does not recognize arrives as
	 * GMT.
	 */
	public static ReportSchedule duplicate(ReportSchedule schedule) {
		ReportSchedule reportSchedule = new ReportSchedule();
		reportSchedule.setRate(schedule.getRate());
		reportSchedule.setStartTime(schedule.getStartTime());
		reportSchedule.setCoverage(schedule.getCoverage());
		reportSchedule.setWeekStart(schedule.getWeekStart());
		reportSchedule.setTimeZone(schedule.getTimeZone());
		reportSchedule.setLastRun(schedule.getLastRun());
		reportSchedule.setNextRun(schedule.getNextRun());
		
		// email delivery settings
		reportSchedule.setDeliveryType(schedule.getDeliveryType());
		for (Map.Entry<String, String> entry : schedule.getDeliveryOptions().entrySet()) {
			reportSchedule.getDeliveryOptions().put(entry.getKey(), entry.getValue());
		}		
		
		return reportSchedule;
	}
	
	/**
	 * Mutates this schedule and returns it, so it can be chained after a factory, e.g.
	 * ReportSchedule.periodic(Rate.Daily).inTimeZone(tz); a null zone is ignored.
	 */
	public ReportSchedule inTimeZone(TimeZone tz) {
		setTimeZone(tz);
		return this;
	}
	
	/**
	 * Any rate but None counts as scheduled, Custom included.
	 */
	public boolean isScheduled() { return rate != Rate.None; }
	
	public boolean isCustom() { return rate == Rate.Custom; }

	public boolean isHourly() { return rate == Rate.Hourly; }
	
	public Rate getRate() { return rate; }
	public void setRate(Rate rate) { this.rate = (rate != null ? rate : Rate.None); }
	
	public DeliveryType getDeliveryType() { return deliveryType; }
	public void setDeliveryType(DeliveryType deliveryType) { this.deliveryType = (deliveryType != null ? deliveryType : DeliveryType.NONE); }
	
	public OptionsBag getDeliveryOptions() { return deliveryOptions; }
	public void setDeliveryOptions(OptionsBag deliveryOptions) { this.deliveryOptions = (deliveryOptions != null ? deliveryOptions : new OptionsBag()); }

	public int getWeekStart() { return weekStart; }
	public void setWeekStart(int weekStart) { this.weekStart = weekStart; }

	public long getLastRun() { return lastRun; }
	public void setLastRun(long lastRun) { this.lastRun = lastRun; }

	public long getNextRun() { return nextRun; }
	public void setNextRun(long nextRun) { this.nextRun = nextRun; }

	public int getStartTime() { return startTime; }
	public void setStartTime(int startTime) { this.startTime = startTime; }

	public int getCoverage() { return coverage; }
	public void setCoverage(int coverage) { this.coverage = coverage; }

	public String getTimeZoneID() { return timeZoneID; }
	public void setTimeZoneID(String timeZoneID) {
		if (timeZoneID != null)
			this.timeZoneID = timeZoneID;
	}
	
	/**
	 * Resolved from the stored ID on every call; TimeZone.getTimeZone gives GMT for an ID it does
	 * not recognize.
	 */
	public TimeZone getTimeZone() { return TimeZone.getTimeZone(timeZoneID); }
	public void setTimeZone(TimeZone tz) {
		if (tz != null)
			this.timeZoneID = tz.getID();
	}
}
