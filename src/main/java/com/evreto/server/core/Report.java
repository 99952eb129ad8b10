package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.ReportType;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * A user's report definition: its type, the targets it covers (by serial number), its
 * parameters and its schedule. An aggregated report combines the reports whose IDs its
 * parameters list.
 */
public class Report implements Serializable {

	private String id;
	private String name;
	private ReportType type;
	private boolean aggregated;
	private List<Integer> serialNumbers = Lists.newArrayList();
	private OptionsBag params = new OptionsBag();
	private ReportSchedule schedule = ReportSchedule.none();

	/**
	 * A new, unscheduled report with a fresh unique ID, covering the given targets.
	 */
	public static Report newReport(ID... dids) {
		Report report = new Report();
		report.id = UUID.randomUUID().toString();
		for (ID did : dids)
			report.serialNumbers.add(did.getIddIndex());
		return report;
	}

	/**
	 * A copy with the same ID. The serials, parameters and schedule are copied, so editing the
	 * copy leaves this report unchanged.
	 */
	public static Report duplicate(Report report) {
		Report copy = new Report();
		copy.id = report.id;
		copy.name = report.name;
		copy.type = report.type;
		copy.aggregated = report.aggregated;
		copy.serialNumbers = Lists.newArrayList(report.serialNumbers);
		copy.params.putAll(report.params);
		copy.schedule = ReportSchedule.duplicate(report.schedule);
		return copy;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public ReportType getType() { return type; }
	public void setType(ReportType type) { this.type = type; }

	public boolean isAggregated() { return aggregated; }
	public void setAggregated(boolean aggregated) { this.aggregated = aggregated; }

	public List<Integer> getSerialNumbers() { return serialNumbers; }
	public void setSerialNumbers(List<Integer> serialNumbers) { this.serialNumbers = serialNumbers; }

	/**
	 * The device IDs of the covered targets, in serial order.
	 */
	public List<ID> getDeviceIDs() {
		List<ID> dids = Lists.newArrayList();
		for (int serial : serialNumbers)
			dids.add(new ID(serial));
		return dids;
	}

	/**
	 * The first covered target, or null when there is none.
	 */
	public ID getDeviceID() {
		return serialNumbers.isEmpty() ? null : new ID(serialNumbers.get(0));
	}

	public OptionsBag getParams() { return params; }

	public ReportSchedule getSchedule() { return schedule; }
	public void setSchedule(ReportSchedule schedule) { this.schedule = schedule; }
}
