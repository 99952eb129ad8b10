/*
 * Stands in for the Dream server's report store (ReportManager at /rpc/reports): keeps report
 * definitions in StubState and builds their tables from its logs.
 */
package com.evreto.serverstub;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.RC;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportManager;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.reports.model.Column;
import com.evreto.server.reports.model.ReportColumnType;
import com.evreto.server.reports.model.ReportModel;
import com.evreto.server.reports.model.ReportTableModel;
import com.evreto.server.reports.model.Row;
import com.evreto.server.reports.model.RowType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.LocaleUtils;
import org.joda.time.Interval;

public class ReportManagerImpl implements ReportManager {

	private final StubState state;
	private final SystemEventsFactoryImpl factory = new SystemEventsFactoryImpl();

	public ReportManagerImpl(StubState state) {
		this.state = state;
	}

	@Override
	public List<Report> listTargetReports(String token, Collection<ID> dids) throws DreamException {
		state.session(token);
		List<Report> list = Lists.newArrayList();
		for (Report report : state.reports.values())
			for (ID did : dids)
				if (report.getSerialNumbers().contains(did.getIddIndex()) && !list.contains(report)) {
					list.add(report);
					break;
				}
		return list;
	}

	@Override
	public void update(Report report) throws DreamException {
		state.reports.put(report.getId(), Report.duplicate(report));
	}

	@Override
	public void remove(String id) throws DreamException {
		if (state.reports.remove(id) == null)
			throw new NoObjectException(String.format("no report %s", id));
	}

	/**
	 * The rows of the report's targets in the interval: events for a LOGS report, program runs for
	 * ILOG, water per object for CONSUMPTIONS and ACCUMULATIONS.
	 */
	@Override
	public ReportModel generate(String token, String id, Interval interval, String locale) throws DreamException {
		state.session(token);
		Report report = state.reports.get(id);
		if (report == null)
			throw new NoObjectException(String.format("no report %s", id));
		List<ID> dids = report.getDeviceIDs();
		long from = interval.getStartMillis(), until = interval.getEndMillis();
		Table<Row, Column, Object> table = HashBasedTable.create();
		int row = 0;
		switch (report.getType()) {
		case LOGS:
			Locale loc = locale == null ? Locale.getDefault() : LocaleUtils.toLocale(locale);
			for (SystemEvent e : state.systemEvents)
				if (e.getTime() >= from && e.getTime() < until && dids.contains(IDUtils.makeDeviceID(e.getDeviceID()))) {
					Row r = new Row(row++, e.isError() ? RowType.DATA_ERROR : RowType.DATA);
					table.put(r, new Column(ReportColumnType.TARGET), IDUtils.makeDeviceID(e.getDeviceID()));
					table.put(r, new Column(ReportColumnType.EVENT_TIMESTAMP), e.getTime());
					table.put(r, new Column(ReportColumnType.EVENT_TYPE), e.getType().name());
					table.put(r, new Column(ReportColumnType.EVENT_SEVERITY), e.getSeverity().name());
					table.put(r, new Column(ReportColumnType.EVENT_FACILITY), e.getFacility().name());
					table.put(r, new Column(ReportColumnType.EVENT_CONTEXT), String.valueOf(e.getContext()));
					table.put(r, new Column(ReportColumnType.EVENT_MESSAGE), factory.humanize(e, loc).getMessage());
				}
			break;
		case ILOG:
			for (ProgramLog log : state.programLogs)
				if (log.getStartTime() >= from && log.getStartTime() < until && dids.contains(log.getProgramID().getDeviceID())) {
					Row r = new Row(row++, RowType.DATA);
					table.put(r, new Column(ReportColumnType.TARGET), log.getProgramID().getDeviceID());
					table.put(r, new Column(ReportColumnType.PROGRAM), log.getProgramID());
					table.put(r, new Column(ReportColumnType.CYCLE), log.getCycle());
					table.put(r, new Column(ReportColumnType.T1), log.getStartTime());
					table.put(r, new Column(ReportColumnType.T2), log.getEndTime());
					table.put(r, new Column(ReportColumnType.PROGRAM_STATE), log.getState() == null ? 0 : (int) log.getState().toIDD());
					table.put(r, new Column(ReportColumnType.START_REASON), (int) log.getStartReason().toIDD());
					table.put(r, new Column(ReportColumnType.STOP_REASON), (int) log.getStopReason().toIDD());
				}
			break;
		case CONSUMPTIONS:
		case ACCUMULATIONS:
			Map<String, Float> water = new TreeMap<String, Float>();
			for (Observation o : state.observations)
				if (o.getType() == ObservationType.WATER_ACC && o.getTime() >= from && o.getTime() < until
						&& dids.contains(IDUtils.makeDeviceID(o.getDeviceID()))) {
					String key = o.getDeviceID() + "|" + o.getObjectID().split("/")[0];
					water.put(key, (water.containsKey(key) ? water.get(key) : 0f) + o.getValue());
				}
			for (Map.Entry<String, Float> e : water.entrySet()) {
				Row r = new Row(row++, RowType.DATA);
				String[] key = e.getKey().split("\\|");
				table.put(r, new Column(ReportColumnType.TARGET), IDUtils.makeDeviceID(key[0]));
				table.put(r, new Column(ReportColumnType.OBJECT), IDUtils.makeID(key[0], key[1]));
				table.put(r, new Column(ReportColumnType.WATER), e.getValue());
			}
			break;
		default:
			throw new DreamException(RC.INVALID_ARGUMENT, String.format("%s reports are not made here", report.getType()));
		}
		return new ReportTableModel(report, table);
	}

	/** The generated table as gzipped tab-separated text, a header line first. */
	@Override
	public InputStream exportReport(String token, String id, Interval interval, String locale) throws DreamException {
		ReportModel model = generate(token, id, interval, locale);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (Writer w = new OutputStreamWriter(new GZIPOutputStream(bytes), StandardCharsets.UTF_8)) {
			List<String> header = Lists.newArrayList();
			for (Column column : model.getColumns())
				header.add(column.getType().name());
			w.write(String.join("\t", header) + "\n");
			for (Row row : model.getRowList()) {
				List<String> cells = Lists.newArrayList();
				for (Object cell : model.getCells(row, model.getColumns()))
					cells.add(cell == null ? "" : cell.toString());
				w.write(String.join("\t", cells) + "\n");
			}
		} catch (IOException e) {
			throw new DreamException(e);
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
