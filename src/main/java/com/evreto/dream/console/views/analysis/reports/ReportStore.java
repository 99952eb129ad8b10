/*
 * Keeps reports in a map keyed by each report's id string and turns ids into reports or names.
 * setData replaces everything, while update and remove change single entries. The getters return
 * fresh lists, and the map's insertion order sets the order of every result.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.server.core.Report;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data store for reports.
 */
public class ReportStore {
    /**
     * A LinkedHashMap keeps insertion order. Putting an existing id again with update replaces the
     * value but keeps its position.
     */
    private Map<String, Report> store = Maps.newLinkedHashMap();

    public void setData(List<Report> reports) {
        // A new map replaces the old one, so earlier reports are dropped. For duplicate ids, the
        // last report in the list wins.
        store = Maps.newLinkedHashMap();
        for (Report report : reports) {
            store.put(report.getId().toString(), report);
        }
    }

    public Report getReport(String id) {
        return store.get(id);
    }

    public void update(Report report) {
        store.put(report.getId().toString(), report);
    }

    public void remove(List<Report> reports) {
        for (Report report : reports) {
            store.remove(report.getId().toString());
        }
    }

    /**
     * Convert a collection of reports ids to report names.
     */
    public Collection<String> reportIds2Names(Collection<String> ids) {
        List<String> names = Lists.newArrayList();
        for (String id : ids) {
            Report report = store.get(id);
            if (report != null) {
                names.add(report.getName());
            }
            else {
                // Unknown ids give a "<missing>" placeholder, so the output has one name per input
                // id, in the same order.
                names.add("<missing>");
            }
        }
        return names;
    }

    public Collection<Report> getReports() {
        return Lists.newArrayList(store.values());
    }

    public Collection<String> getReportNames() {
        List<String> names = Lists.newArrayList();
        for (Map.Entry<String, Report> entry : store.entrySet()) {
            names.add(entry.getValue().getName());
        }
        return names;
    }

    public Collection<Report> getReports(Collection<String> ids) {
        List<Report> reports = Lists.newArrayList();
        for (String id : ids) {
            // Unknown ids add null here, unlike reportIds2Names, so callers must allow for null
            // entries.
            reports.add(store.get(id));
        }
        return reports;
    }

    public Collection<String> getReportIds() {
        // Returns a copy of the keys, so callers can change it without affecting the store.
        return Lists.newArrayList(store.keySet());
    }
}
