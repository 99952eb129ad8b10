/*
 * Fires a Quartz job once a day at 00:00:00 in a caller-chosen time zone, and each run pulses the
 * MIDNIGHT topic on the event bus. schedule() drops any trigger already registered as
 * midnight/console before adding the new one, so calling it again replaces the schedule rather
 * than adding a second one. Any scheduling failure is logged as fatal and swallowed, leaving no
 * midnight trigger in place.
 */
package com.evreto.dream.console.jobs;

import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;

import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

public class MidnightJob implements Job {
	
	//
	// Helper methods
	//
	public static void schedule(TimeZone tz) {
		try {
			Scheduler scheduler = Context.getBean(Scheduler.class);
			TriggerKey tk = new TriggerKey("midnight", "console");
			
			// reschedule if necessary
			if (scheduler.getTrigger(tk) != null) {
				scheduler.unscheduleJob(tk);
			}
	
			// compose and schedule job
			JobDetail job = JobBuilder
				.newJob(MidnightJob.class)
				.withIdentity("midnight", "console")
				.build();
			
			Trigger trigger = TriggerBuilder
				.newTrigger()
				.withIdentity(tk)
				.withSchedule(CronScheduleBuilder.cronSchedule("0 0 0 * * ?").inTimeZone(tz))
				.forJob(job)
				.build();	
			
			scheduler.scheduleJob(job, trigger);
			
		} catch(Throwable e) {
			Logger.getLogger(MidnightJob.class).fatal(e.getMessage(), e);	
		}
	}
	
	//
	// Job implementation
	//
	public void execute(JobExecutionContext jex) throws JobExecutionException {
		BusEvents.pulse(Topics.MIDNIGHT);
	}

}
