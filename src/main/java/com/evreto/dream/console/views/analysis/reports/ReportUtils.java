/*
 * Static helpers that decide whether a selection of reports may be executed or merged, and that
 * derive shared values from such a selection. canMerge and canExecute combine the predicates
 * isSameTimeZone, isSameType, isConsumptionsType and hasAggregates, which read report types, the
 * objectType parameter and per-device time zones looked up through Context. Other helpers join
 * report ids or names into one string, pick a time zone from the first device Context can resolve,
 * and warn the user when a loaded model reaches the query limit read from ClientPrefs.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.ReportType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.server.core.Device;
import com.evreto.server.core.Report;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public class ReportUtils {

    /**
     * With exactly one serial number the target is built from it; with none or several, the
     * Context's current target is used instead.
     */
    public static ID getTargetId(Report report) {
        if (report.getSerialNumbers().size() == 1) {
            return new ID(report.getSerialNumbers().get(0));
        } else {
            return Context.getCurrentTarget();
        }
    }

    public static Interval getInterval(TimeRange timeRange) {
        // TimeRange bounds are doubles and are cast to epoch-millisecond longs, and the Joda zone
        // is taken from the range's own TimeZone; Joda's Interval rejects a maximum below the
        // minimum.
        return new Interval((long) timeRange.minimum(), (long) timeRange.maximum(), DateTimeZone
                .forTimeZone(timeRange.getTimeZone()));
    }

    public static boolean canMerge(List<Report> items) {
        // Merging needs at least two reports that are all consumptions reports of one object type,
        // whose devices share one time zone and none of which is aggregated; the && chain stops at
        // the first failing check.
        return items.size() > 1 && isConsumptionsType(items) && isSameType(items) && isSameTimeZone(items)
                && !hasAggregates(items);
    }

    /**
     * A mixed time zone always blocks execution, an aggregated report may only run alone, and
     * otherwise all reports must pass isSameType; an empty list passes every check and yields
     * true.
     */
    public static boolean canExecute(List<Report> items) {
        if (!isSameTimeZone(items)) {
            return false;
        } else if (hasAggregates(items)) {
            return items.size() == 1;
        } else {
            return isSameType(items);
        }
    }

    /**
     * Every device zone is compared with the first non-null zone found across all reports; reports
     * without device IDs add nothing, so an empty collection returns true, while a null zone after
     * the reference is set counts as a mismatch.
     */
    public static boolean isSameTimeZone(Collection<Report> items) {
        TimeZone tz = null;
        for (Report report : items) {
            for (ID id : report.getDeviceIDs()) {
                if (tz == null) {
                    tz = Context.getDeviceTimeZone(id);
                } else if (!tz.equals(Context.getDeviceTimeZone(id))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The first pass requires one report type for all items; only when that type is CONSUMPTIONS
     * does the second pass also require one objectType parameter.
     */
    public static boolean isSameType(Collection<Report> items) {
        if (items.isEmpty()) {
            return true;
        }
        ReportType reportType = null;
        for (Report report : items) {
            if (reportType == null) {
                reportType = report.getType();
            } else if (reportType != report.getType()) {
                return false;
            }
        }
        // Lists of any other single type pass on type equality alone.
        if (!reportType.equals(ReportType.CONSUMPTIONS)) {
            return true;
        }
        ObjectType objectType = null;
        for (Report report : items) {
            if (objectType == null) {
                objectType = ObjectType
                        .valueOf(report.getParams().getString(OptionsBag.Key.objectType, null));
            } else if (objectType != ObjectType.valueOf(report.getParams().getString(OptionsBag.Key.objectType, null))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same single-type scan as isSameType's first pass and is true only when that shared
     * type is CONSUMPTIONS; an empty collection also gives true.
     */
    public static boolean isConsumptionsType(Collection<Report> items) {
        if (items.isEmpty()) {
            return true;
        }
        ReportType reportType = null;
        for (Report report : items) {
            if (reportType == null) {
                reportType = report.getType();
            } else if (reportType != report.getType()) {
                return false;
            }
        }
        return reportType.equals(ReportType.CONSUMPTIONS);
    }

    /**
     * Returns at the first aggregated report; an empty collection gives false.
     */
    public static boolean hasAggregates(Collection<Report> items) {
        for (Report report : items) {
            if (report.isAggregated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the zone of the first report that has a device Context can resolve, or null for an
     * empty list or when no device resolves.
     */
    public static TimeZone getTimeZone(List<Report> items) {
        if (items.isEmpty()) {
            return null;
        }
        for (Report report : items) {
            TimeZone tz = getTimeZone(report);
            if (tz != null) {
                return tz;
            }
        }
        return null;
    }

    public static TimeZone getTimeZone(Report report) {
        // take the time-zone of the first known device
        for (ID id : report.getDeviceIDs()) {
            Device device = Context.getDevice(id);
            // Device IDs unknown to Context are skipped, so a later known device can still supply
            // the zone.
            if (device != null) {
                return device.getTimeZone();
            }
        }
        return null;
    }

    public static String getReportIds(List<Report> reports) {
        // Lists.transform gives a lazy view, so apply runs while Joiner walks the list; a null
        // report maps to null and is written as "[null]", e.g. ids printing as 7 and 9 give "7 ,
        // 9".
        List<String> stringList = Lists.transform(reports, new Function<Report, String>() {
            @Override
            public String apply(Report report) {
                return report != null ? report.getId().toString() : null;
            }
        });
        return Joiner.on(" , ").useForNull("[null]").join(stringList);
    }

    public static String getReportNames(List<Report> reports) {
        // Same joining as getReportIds but with names; a report whose name is null also appears as
        // "[null]".
        List<String> stringList = Lists.transform(reports, new Function<Report, String>() {
            @Override
            public String apply(Report report) {
                return report != null ? report.getName() : null;
            }
        });
        return Joiner.on(" , ").useForNull("[null]").join(stringList);
    }

    /**
     * @return true if at least two consumptions reports share the same object-type
     */
    public static boolean canCreateAggregate(Collection<Report> reports) {
        // Counts consumptions reports per object type and ignores every other type; e.g. two
        // consumptions reports of one object type plus one logs report give a count of 2 and so
        // true.
        Map<ObjectType, Integer> map = Maps.newHashMap();
        for (Report report : reports) {
            if (!report.getType().equals(ReportType.CONSUMPTIONS)) {
                continue;
            }
            ObjectType type = ObjectType.valueOf(report.getParams().getString(OptionsBag.Key.objectType, null));
            Integer counter = map.get(type);
            if (counter == null) {
                map.put(type, 1);
            } else {
                map.put(type, counter + 1);
            }
        }
        for (Integer counter : map.values()) {
            if (counter > 1) {
                return true;
            }
        }
        return false;
    }

    public static void checkLimits(final Component parent, ReportDataModel model) {
        // The limit comes from the global preferences, falling back to 65000.
        int limit = ClientPrefs.getGlobalInt("com.evreto.datalog.queryLimit", 65000);
        switch (model.getReport().getType()) {
            case RAWDATA:
            case ACCUMULATIONS:
                // Raw data and accumulations are measured in cells, rows times every column but
                // one: 1000 rows and 66 columns give 65000, which reaches the default limit and
                // shows the partial-results warning.
                if (model.getRowCount() * (model.getColumnCount() - 1) >= limit) {
                    Dialogs.warn(parent, "msg.common.PARTIAL_RESULTS", "");
                }
                break;
            case LOGS:
            case ILOG:
                // Logs are measured in rows only; report types without a case never trigger a
                // warning.
                if (model.getRowCount() >= limit) {
                    Dialogs.warn(parent, "msg.common.PARTIAL_RESULTS", "");
                }
                break;
        }
    }
}
