/*
 * Tracks the call times of one request type and admits a call only when enough time has passed
 * since the last admitted one. handle is synchronized, so its counters and times change together.
 * Every call updates the total count and the time range, but only admitted calls move
 * lastSuccessTime and countSuccess.
 */
package com.evreto.server.web.models;

public class RequestTypeStatistics {

    private long countSuccess;
    private long count;
    private long lastSuccessTime;
    private long firstTime;
    private long lastTime;
    private long allowedInterval;
    private long allowedDeviation;
    private long minInterval;
    private long maxInterval;

    public RequestTypeStatistics(long allowedInterval, long allowedDeviation) {
        this.allowedInterval = allowedInterval;
        this.allowedDeviation = allowedDeviation;
    }

    public boolean handle() {
        return handle(System.currentTimeMillis());
    }

    public synchronized boolean handle(long time) {
        // A gap is recorded only once lastTime has moved past firstTime. The gap between the first
        // and second call is therefore never measured, and min and max start with the gap between
        // the second and third calls.
        if (lastTime > firstTime) {
            updateMinInterval(time - lastTime);
            updateMaxInterval(time - lastTime);
        }
        updateRange(time);
        incrementCount();
        if (!isAllowed(time)) {
            return false;
        }
        updateLastSuccess(time);
        incrementCountSuccess();
        return true;
    }

    private boolean isAllowed(Long time) {
        if (allowedInterval < 0) {
            return false;
        }
        // The interval is in seconds and the deviation in milliseconds. An interval of 5 with a
        // deviation of 200 admits a call only when more than 4800 ms have passed since the last
        // admitted one. A negative interval rejects every call.
        return time - lastSuccessTime > (allowedInterval * 1000) - allowedDeviation;
    }

    private void updateLastSuccess(long time) {
        lastSuccessTime = time;
    }

    private void updateRange(long time) {
        lastTime = time;
        if (firstTime == 0) {
            firstTime = time;
        }
    }

    private void incrementCount() {
        count++;
    }

    private void incrementCountSuccess() {
        countSuccess++;
    }

    private void updateMinInterval(long min) {
        // Zero doubles as unset, so a recorded zero gap is replaced by the next gap.
        if (minInterval == 0 || minInterval > min) {
            minInterval = min;
        }
    }

    private void updateMaxInterval(long max) {
        if (maxInterval < max) {
            maxInterval = max;
        }
    }

    public long calcAverageSuccessInterval() {
        // Divides the span of all calls, not only admitted ones, by admitted calls minus one. With
        // calls at 1000, 3000 and 7000 ms, all admitted, the result is 6000 / 2 = 3000.
        return countSuccess > 1 ? getRange() / (countSuccess - 1) : 0;
    }

    public long calcAverageInterval() {
        return count > 1 ? getRange() / (count - 1) : 0;
    }

    public long getRange() {
        return lastTime - firstTime;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getLastSuccessTime() {
        return lastSuccessTime;
    }

    public long getMinInterval() {
        return minInterval;
    }

    public long getMaxInterval() {
        return maxInterval;
    }

    public long getCount() {
        return count;
    }

    public long getCountSuccess() {
        return countSuccess;
    }

    @Override
    public String toString() {
        return "[c=" + count + ", cs=" + countSuccess + ", ft=" + firstTime + ", lt=" + lastTime
                + ", lts=" + lastSuccessTime + ", mini=" + (minInterval / 1000.0) + ", maxi="
                + (maxInterval / 1000.0) + ", ai=" + allowedInterval + ", ad=" + (allowedDeviation / 1000.0)
                + ", avgi=" + (calcAverageInterval() / 1000.0) + ", avgis=" + (calcAverageSuccessInterval() / 1000.0) + "]";
    }
}
