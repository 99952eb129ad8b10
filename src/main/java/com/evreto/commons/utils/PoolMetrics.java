/*
 * Gathers per-task timing records and summarises them when sampled. taskAdded queues records only
 * while enabled, up to maxSampleSize. sample() drains the queue, computes P1/P2 percentiles of
 * latency and execution time, picks the slowest and highest-result records, and adds execution
 * times to per-id totals kept across samples. sample2String formats one sample together with those
 * totals. The queue, the totals map and the counters use concurrent types, because records arrive
 * from submitting threads while a sampler drains.
 */
package com.evreto.commons.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

public class PoolMetrics {
    /**
     * Run-time statistics for threads pool
     * Each time that a task is submitted to the pool, use taskAdded() method to update the
     * objects queue.
     * Periodically call sample() to return statistics and clears the queue
     * Call sample2String() to print out the statistics
     */

    public static final int P1 = 50;
    /**
     * P1 and P2 are the percentiles that sample() reports, for latency and for execution time.
     */
    public static final int P2 = 95;

    /**
     * Running totals for one task id, ordered by total time ascending, so the end of a sorted list
     * holds the largest totals.
     */
    public static class TaskCounter implements Comparable<TaskCounter> {
        private AtomicLong count = new AtomicLong(0);
        private AtomicLong time = new AtomicLong(0);
        private long id;

        public TaskCounter(long id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // For id 7 with 3 runs totalling 4500 ms, this gives "(7:#3,4.5s)".
            return String.format("(%d:#%d,%.1fs)",
                    getId(),
                    getCount(),
                    getTime() / 1000.0f);
        }

        public void add(long taskTime) {
            count.incrementAndGet();
            time.addAndGet(taskTime);
        }

        public long getId() { return id; }
        public long getCount() { return count.get(); }
        public long getTime() { return time.get(); }

        @Override
        public int compareTo(TaskCounter o) {
            return Long.compare(getTime(), o.getTime());
        }
    }

    /**
     * Millisecond timestamps for one task. A start or end of 0 means that stage has not been
     * stamped yet.
     */
    public static class TaskInfo{
        private long startTime;
        private long endTime;
        private long createTime;
        private long id;
        private int result;

        public TaskInfo(long id) {
            this.id = id;
            this.createTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return String.format("(%d:%d:%d:%d)",
                    getId(),
                    getResult(),
                    getLatency(),
                    getExec());
        }


        public long getId() {
            return id;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getLatency() {
            // Zero until started. Created at 1000 and started at 1040 gives 40.
            return startTime == 0 ? 0 : startTime - createTime;
        }

        public long getExec() {
            // Zero until finished. Started at 1040 and ended at 1100 gives 60.
            return endTime == 0 ? 0 : endTime - startTime;
        }

        /**
         * Defaults to 0 unless setResult is called. sample() ranks on it for the "sample updates"
         * list.
         */
        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * Snapshot of one sample window. Each Pair holds the P1 record first and the P2 record second.
     */
    public static class PoolSample {
        private long timeStamp;
        private long timeDuration;
        private long executedTasks;
        private long submittedTasks;
        Pair<TaskInfo, TaskInfo> latencies;
        Pair<TaskInfo, TaskInfo> execs;

        List<TaskInfo> top;
        List<TaskInfo> topResult;

        public PoolSample(long timeStamp, long timeDuration, long executedTasks, long submittedTasks,
                          Pair<TaskInfo, TaskInfo> latencies, Pair<TaskInfo, TaskInfo> execs, List<TaskInfo> top, List<TaskInfo> topResult) {
            this.timeStamp = timeStamp;
            this.timeDuration = timeDuration;
            this.executedTasks = executedTasks;
            this.submittedTasks = submittedTasks;
            this.execs = execs;
            this.latencies = latencies;
            this.top = top;
            this.topResult = topResult;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public long getTimeDuration() {
            return timeDuration;
        }

        public long getExecutedTasks() {
            return executedTasks;
        }

        public long getSubmittedTasks() {
            return submittedTasks;
        }

        public Pair<TaskInfo, TaskInfo> getExecsP() {
            return execs;
        }

        public Pair<TaskInfo, TaskInfo> getLatenciesP() {
            return latencies;
        }

        public List<TaskInfo> getTopExecs() {

            return top;
        }

        public List<TaskInfo> getTopResult() {
            return topResult;
        }
    }



    /**
     * Keyed by task id and never cleared by sample(), so totals grow across all samples.
     */
    private Map<Long, TaskCounter> tasks = Maps.newConcurrentMap();

    private ConcurrentLinkedQueue<TaskInfo> queue = new ConcurrentLinkedQueue<>();
    /**
     * Start of the current sample window, reset by each sample() call.
     */
    private final AtomicLong start = new AtomicLong(System.currentTimeMillis());
    private int maxSampleSize;
    private int maxTailSize;
    private boolean enabled;


    public PoolMetrics(int maxSampleSize, int maxTailSize, boolean enabled) {
        this.maxSampleSize = maxSampleSize;
        this.maxTailSize = maxTailSize;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void taskAdded(TaskInfo m) {
        if (!isEnabled()) return;

        // Once the cap is reached, new records are dropped until the next sample() drains the
        // queue.
        if (queue.size() >= maxSampleSize) return;

        queue.add(m);
    }

    public List<TaskCounter> getTasksAcc() {
        // A sorted copy, ascending by total time, so the map itself stays unordered.
        List<TaskCounter> acc = Lists.newArrayList(tasks.values());
        Collections.sort(acc);
        return acc;
    }


    public PoolSample sample() {
        long now = System.currentTimeMillis();

        long sampleTime = now - start.get();

        // The window restarts before draining, so a record added during the drain is counted in
        // either this sample or the next.
        start.set(System.currentTimeMillis());

        List<TaskInfo> metrics = Lists.newArrayList();
        // Polls until the queue is empty rather than clearing it, so records added concurrently
        // are not discarded.
        for (TaskInfo t = queue.poll(); t != null; t = queue.poll()) metrics.add(t);

        // Counts every drained record, including ones never started.
        long submittedTasks = metrics.size();

        // get the latencies
        metrics.removeIf(m -> (m.getStartTime() == 0));

        // Records that never started were removed just above, because their latency reads 0 and
        // would pull the percentiles down.
        Collections.sort(metrics, new Comparator<TaskInfo>() {
            @Override
            public int compare(TaskInfo o1, TaskInfo o2) {
                return Long.compare(o1.getLatency(), o2.getLatency());
            }
        });

        // With 10 records, P1 picks the 5th lowest latency and P2 the 10th.
        Pair<TaskInfo, TaskInfo> latencies = new Pair<>(
                percentile(metrics, P1), percentile(metrics, P2));

        // execution time
        metrics.removeIf(m -> (m.getEndTime() == 0));
        // Only finished records remain. Started but unfinished ones were removed above and are not
        // requeued, so later samples never see them.
        long executedTasks = metrics.size();

        Collections.sort(metrics, new Comparator<TaskInfo>() {
            @Override
            public int compare(TaskInfo o1, TaskInfo o2) {
                return Long.compare(o1.getExec(), o2.getExec());
            }
        });

        // Each finished run adds its execution time to the total for its id, so records sharing an
        // id accumulate together.
        for (TaskInfo m : metrics) {
            TaskCounter taskStat = tasks.get(m.getId());
            if (taskStat == null) {
                taskStat = new TaskCounter(m.getId());
                tasks.put(m.getId(), taskStat);
            }
            taskStat.add(m.getExec());
        }

        Pair<TaskInfo, TaskInfo> execs = new Pair<>(
                percentile(metrics, P1), percentile(metrics, P2));

        // The last maxTailSize entries of the exec-sorted list are the slowest. They are copied
        // because subList is a view and metrics is re-sorted next.
        List<TaskInfo> topExecs = Lists.newArrayList(metrics.subList(Math.max(metrics.size() - maxTailSize, 0), metrics.size()));


        Collections.sort(metrics, new Comparator<TaskInfo>() {
            @Override
            public int compare(TaskInfo o1, TaskInfo o2) {
                return Long.compare(o1.getResult(), o2.getResult());
            }
        });

        // After the ascending sort by result, the tail holds the highest results.
        List<TaskInfo> topResult = Lists.newArrayList(metrics.subList(Math.max(metrics.size() - maxTailSize, 0), metrics.size()));

        return new PoolSample(now, sampleTime, executedTasks, submittedTasks,
                latencies, execs, topExecs, topResult);
    }


    public String sample2String(PoolSample s, int count) {
        // An empty sample yields placeholder records from percentile whose times are 0, so the
        // line shows zeros.
        String tasksState = String.format("sample: %.1fs; executed: %d; submitted %d; latency: (%d,%d)ms; run: (%d,%d)ms",
                s.getTimeDuration() / 1000.0f,
                s.getExecutedTasks(),
                s.getSubmittedTasks(),
                s.getLatenciesP().getFirst().getLatency(),
                s.getLatenciesP().getSecond().getLatency(),

                s.getExecsP().getFirst().getExec(),
                s.getExecsP().getSecond().getExec());

        List<TaskCounter> allTasks = getTasksAcc();

        // The tail of the ascending list holds the ids with the largest accumulated time, up to
        // maxTailSize of them.
        List<TaskCounter> tail = allTasks.subList(Math.max(allTasks.size() - maxTailSize, 0), allTasks.size());

        String topAccum = StringUtils.join(tail, ";");
        String topSample = StringUtils.join(s.getTopExecs(), ";");
        String topUpdate = StringUtils.join(s.getTopResult(), ";");

        return String.format("%s\ntop (sample time (id:#:lat:run)):%s\ntop (sample updates):%s\ntop (accumulated):%s",
                tasksState,
                topSample,
                topUpdate,
                topAccum);
    }

    /**
     * Nearest-rank on a list already sorted by the caller: the 1-based rank is ceil(p/100 × size).
     * For example, p=95 and 10 items gives the 10th; p=50 and 3 items gives ceil(1.5)=2, the
     * second. p=0 gives the first. An empty list returns a placeholder with id -1 and zero times.
     */
    public static TaskInfo percentile(List<TaskInfo> list, double percentile) {
        if (percentile < 0 || percentile > 100) throw new IllegalArgumentException("invalid percentile");

        if (list.isEmpty()) return new TaskInfo(-1);

        int index = (percentile == 0.0) ? 1 : (int) Math.ceil ((percentile / 100) * list.size());

        return list.get(index - 1);
    }
}
