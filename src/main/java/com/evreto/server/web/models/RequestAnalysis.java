/*
 * Keeps one request-rate tracker per RequestType and decides whether an incoming request of that
 * type is let through.
 */
package com.evreto.server.web.models;

import com.evreto.commons.types.RequestType;
import com.evreto.commons.utils.Environment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestAnalysis {

    private Map<RequestType, RequestTypeStatistics> statistics;

    public RequestAnalysis(Map<String, Long> intervals) {
        // Read once, defaults to 0 and is shared by every type's tracker.
        long deviation = Environment.getLong("com.evreto.server.web.rest.deviation", 0L);
        statistics = new ConcurrentHashMap<>();
        for (RequestType type : RequestType.values()) {
            // A custom interval is found by the enum constant's name; otherwise the type's own
            // default applies.
            long interval = intervals.getOrDefault(type.name(), type.toDefaultInterval());
            statistics.put(type, new RequestTypeStatistics(interval, deviation));
        }
    }

    public boolean handle(RequestType type) {
        return statistics.get(type).handle();
    }

    public String getStatistics() {
        return statistics.toString();
    }
}
