/*
 * Runs Task objects on a ThreadPoolExecutor and logs pool statistics on each SYSTEM_HEARTBEAT
 * event. The executor's beforeExecute and afterExecute hooks stamp start and end times on each
 * Task's TaskInfo. execute registers that record with a PoolMetrics, and the heartbeat drains it
 * through sample(). The "com.evreto.server.status.log" setting is read at construction and again
 * on every heartbeat, which switches collection on or off while running.
 */
package com.evreto.commons.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class MonitoringPool {
    // 1M samples
    private static final int MAX_SAMPLE_SIZE = 1_000_000;
    /**
     * Length of each "top" list written to the log.
     */
    private static final int TOP_SIZE = 5;

    public static abstract class Task implements Runnable {
        private PoolMetrics.TaskInfo metric;

        /**
         * The TaskInfo is created here, so the latency clock starts when the Task is constructed,
         * not when it is submitted.
         */
        public Task(long id) {
            metric = new PoolMetrics.TaskInfo(id);
        }

        public PoolMetrics.TaskInfo getInfo() {
            return metric;
        }
    }

    private ThreadPoolExecutor pool;
    private Logger log = Logger.getLogger(getClass());
    private PoolMetrics stats;


    public MonitoringPool(int corePoolSize, int maximumPoolSize,long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> queue) {
        pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // Runs on the worker thread just before run(). Start minus creation time becomes
                // the task's latency.
                if (r instanceof Task) {
                    PoolMetrics.TaskInfo m = ((Task) r).getInfo();
                    m.setStartTime(System.currentTimeMillis());
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // The end stamp is set even when the task threw (t not null), so failed runs still
                // count as executed.
                if (r instanceof Task) {
                    PoolMetrics.TaskInfo m = ((Task) r).getInfo();
                    m.setEndTime(System.currentTimeMillis());
                }
            }
        };

        // Starts every core thread now instead of on the first submissions.
        pool.prestartAllCoreThreads();
        stats = new PoolMetrics(MAX_SAMPLE_SIZE, TOP_SIZE, Environment.getBoolean("com.evreto.server.status.log", false));

        // Registers the @EventTopicSubscriber method with the event bus. Without this, heartBeat
        // is never called.
        AnnotationProcessor.process(this);
    }

    public void execute(Task command) {
        pool.execute(command);
        stats.taskAdded(command.getInfo());
    }

    public void shutdown() {
        pool.shutdown();
    }

    @EventTopicSubscriber(topic="SYSTEM_HEARTBEAT")
    public void heartBeat(String topic, Object o) {
        // Errors are logged here and not passed back to the event publisher.
        try {
            logStatSample();
        }
        catch (Exception e) {
            log.error("heart beat failed", e);
        }
    }

    private void logStatSample() {

        // Once disabled, taskAdded stops queuing records. Records already queued stay until the
        // next enabled sample drains them.
        if (!Environment.getBoolean("com.evreto.server.status.log", false)) {
            if (stats.isEnabled()) {
                log.info("pool statistics collection disabled");
                stats.setEnabled(false);
            }
            return;
        }

        if (!stats.isEnabled()) {
            log.info("pool statistics collection enabled");
            stats.setEnabled(true);
        }

        // sample() drains the queue and restarts the time window, so each log line covers records
        // queued since the previous enabled heartbeat.
        String state = String.format("queue:%d, threads: (%d,%d), total tasks:%d\n%s",
                pool.getQueue().size(),
                pool.getActiveCount(), pool.getPoolSize(),
                pool.getTaskCount(),
                stats.sample2String(stats.sample(), TOP_SIZE));
        log.info(state);
    }
}
