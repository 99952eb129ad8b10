/*
 * Runs a Quartz job every minute, starting five minutes after scheduling, that asks the
 * application to check its last activity time. schedule() replaces any trigger already registered
 * under hibernate/console, so calling it again restarts the five-minute delay. Each run compares
 * its fire time with the previous one. A gap of more than five minutes means runs were missed, so
 * the job reschedules itself instead of checking activity on that run.
 */
package com.evreto.dream.console.jobs;

import com.evreto.dream.console.context.Context;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * Quartz will not start a second run of this job while one is still executing, so a slow activity
 * check cannot overlap itself.
 */
@DisallowConcurrentExecution
public class HibernationJob implements Job {
	
	public static void schedule() {
		try {
			Scheduler scheduler = Context.getBean(Scheduler.class);
			TriggerKey tk = new TriggerKey("hibernate", "console");
			
			// reschedule if necessary
			if (scheduler.getTrigger(tk) != null) {
				Logger.getLogger(HibernationJob.class).info("rescheduling");
				// Removing the old trigger first lets the same job and trigger identities be used
				// again below.
				scheduler.unscheduleJob(tk);
			}
	
			// compose and schedule job
			JobDetail job = JobBuilder
				.newJob(HibernationJob.class)
				.withIdentity("hibernate", "console")
				.build();
			
			Trigger trigger = TriggerBuilder
				.newTrigger()
				.withIdentity(tk)
				.withSchedule(CronScheduleBuilder.cronSchedule("0 0/1 * * * ?"))
				.startAt(new Date(System.currentTimeMillis() + (5 * 60 * 1000)))
				.forJob(job)
				.build();	
			
			scheduler.scheduleJob(job, trigger);
			trigger.getNextFireTime();
			
		} catch(Throwable e) {
			Logger.getLogger(HibernationJob.class).fatal(e.getMessage(), e);	
		}
		
	}
	
	public void execute(JobExecutionContext jex) throws JobExecutionException {

		Date prev = jex.getPreviousFireTime();
		Date cur = jex.getFireTime();
		
		if(cur != null && prev != null) {
			long diff = cur.getTime() - prev.getTime();
			// Example: a previous fire at 10:00 and a current fire at 10:07 give 420000 ms, which
			// is over 300000, so the job logs 420 secs and reschedules. The first run has no
			// previous fire time and goes straight to the activity check.
			if(diff > 300 * 1000) {
				Logger.getLogger(HibernationJob.class).info(String.format(
					"Did not fire for too long: %s secs, rescheduling", diff / 1000));
				
				HibernationJob.schedule();
				return;
			}
		}
		
		Context.getApplication().checkLastActivityTime();
	}

}
