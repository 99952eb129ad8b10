/*
 * Stands in for the Dream server's report store (ReportManager at /rpc/reports): keeps report
 * definitions in StubState, builds their tables from its logs and exports them as workbooks.
 */
package com.evreto.serverstub;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.OptionsBag.Key;
import com.evreto.commons.types.Rate;
import com.evreto.commons.types.RC;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportManager;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.SeasonedItem;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SequenceLog;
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
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.LocaleUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.joda.time.Interval;

public class ReportManagerImpl implements ReportManager {

	private static final String TOTAL = "Total";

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
	 * The rows of the report's targets in the interval: events for a LOGS report, program runs (or
	 * their valves, with cycle details) for ILOG, water per object and period for CONSUMPTIONS and
	 * ACCUMULATIONS (the rows of the reports it names for an aggregate), and the objects' values by
	 * time for RAWDATA; with the report's totals rows.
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
			return new ReportTableModel(report, table, ilog(report, from, until, table));
		case CONSUMPTIONS:
		case ACCUMULATIONS:
			if (!report.isAggregated()) {
				consumptions(report, from, until, table);
				break;
			}
			for (String rid : report.getParams().getStrings(Key.ids)) {
				ReportModel model = generate(token, rid, interval, locale);
				for (Row r : model.getRowList())
					if (r.getType() != RowType.REPORT_TOTAL) {
						Row copy = new Row(row++, r.getType());
						for (Column c : model.getColumns())
							put(table, copy, c, model.getCell(r, c));
					}
			}
			break;
		case RAWDATA:
			// a row per time, a column per object
			List<ID> ids = report.getParams().getIDs(Key.ids);
			TreeMap<Long, Row> rows = new TreeMap<Long, Row>();
			for (Observation o : state.observations) {
				ID oid = IDUtils.makeID(o);
				if (o.getTime() >= from && o.getTime() < until && dids.contains(oid.getDeviceID()) && !o.getObjectID().contains("/")
						&& (ids.isEmpty() || ids.contains(oid))) {
					if (!rows.containsKey(o.getTime()))
						rows.put(o.getTime(), new Row(rows.size(), RowType.DATA));
					table.put(rows.get(o.getTime()), new Column(ReportColumnType.OBJECT, 0, oid), o.getValue());
				}
			}
			Table<Row, Column, Object> sorted = HashBasedTable.create();
			for (Map.Entry<Long, Row> e : rows.entrySet()) {
				Row r = new Row(row++, RowType.DATA);
				sorted.put(r, new Column(ReportColumnType.T1), e.getKey());
				sorted.row(r).putAll(table.row(e.getValue()));
			}
			// the time first
			List<Column> columns = Lists.newArrayList(new Column(ReportColumnType.T1));
			columns.addAll(new TreeSet<Column>(table.columnKeySet()));
			return new ReportTableModel(report, sorted, columns);
		default:
			throw new DreamException(RC.INVALID_ARGUMENT, String.format("%s reports are not made here", report.getType()));
		}
		return new ReportTableModel(report, table);
	}

	/**
	 * One row per program run (planned and actual start and end, reasons, state, duration and
	 * water) or, with cycle details, per valve of each run (with its water, average and nominal
	 * flow instead of durations); with totals, a valve total after each run's valves, a line total
	 * after each program and a report total. The columns come in the order of the console's header
	 * groups (start, stop, duration, water).
	 */
	private List<Column> ilog(Report report, long from, long until, Table<Row, Column, Object> table) {
		OptionsBag params = report.getParams();
		boolean planned = params.getBoolean(Key.planned), reasons = params.getBoolean(Key.reasons);
		boolean cycles = params.getBoolean(Key.cycleDetails), totals = params.getBoolean(Key.totals);
		List<ReportColumnType> types = Lists.newArrayList(ReportColumnType.TARGET, ReportColumnType.PROGRAM, ReportColumnType.CYCLE);
		if (cycles)
			types.add(ReportColumnType.SVALVE);
		if (planned)
			types.add(ReportColumnType.T1_PLAN);
		types.add(ReportColumnType.T1_ACT);
		if (reasons)
			types.add(ReportColumnType.START_REASON);
		if (planned)
			types.add(ReportColumnType.T2_PLAN);
		types.add(ReportColumnType.T2_ACT);
		if (reasons)
			types.add(ReportColumnType.STOP_REASON);
		types.add(ReportColumnType.PROGRAM_STATE);
		if (planned && !cycles)
			types.add(ReportColumnType.DURATION_PLAN);
		if (!cycles)
			types.add(ReportColumnType.DURATION_ACT);
		if (planned)
			types.add(ReportColumnType.WATER_PLAN);
		types.add(ReportColumnType.WATER_ACT);
		if (cycles)
			types.addAll(Lists.newArrayList(ReportColumnType.WATER_FLOW_AVG, ReportColumnType.WATER_NOMINAL));
		List<Column> columns = Lists.newArrayList();
		for (ReportColumnType type : types)
			columns.add(new Column(type));

		List<ID> ids = params.getIDs(Key.ids);
		List<ProgramLog> logs = Lists.newArrayList();
		for (ProgramLog log : state.programLogs)
			if (log.getStartTime() >= from && log.getStartTime() < until && report.getDeviceIDs().contains(log.getProgramID().getDeviceID())
					&& (ids.isEmpty() || ids.contains(log.getProgramID())))
				logs.add(log);
		logs.sort(Comparator.comparing((ProgramLog log) -> log.getProgramID().getDeviceID().getIddIndex())
				.thenComparing(log -> log.getProgramID().getIddIndex()).thenComparing(ProgramLog::getStartTime));
		float[] program = new float[4], all = new float[4];
		for (int i = 0; i < logs.size(); i++) {
			ProgramLog log = logs.get(i);
			List<SequenceLog> valves = cycles ? log.getSequenceLog() : Lists.<SequenceLog>newArrayList();
			float[] run = new float[4];
			for (int v = 0; v == 0 || v < valves.size(); v++) {
				SequenceLog s = v < valves.size() ? valves.get(v) : null;
				Row r = new Row(table.rowKeySet().size(), RowType.DATA);
				put(table, r, ReportColumnType.TARGET, log.getProgramID().getDeviceID());
				put(table, r, ReportColumnType.PROGRAM, log.getProgramID());
				put(table, r, ReportColumnType.CYCLE, log.getCycle());
				if (cycles)
					put(table, r, ReportColumnType.SVALVE, s == null ? "" : log.getSequenceValveAt(s.getVid()));
				Pair<Long, Long> durations = s != null ? s.getDurations() : log.getDurations();
				long start = s != null ? s.getTime(true, false) : log.getStartTime();
				long end = s != null ? s.getTime(false, false) : log.getEndTime();
				long plannedStart = s != null ? s.getTime(true, true) : log.getStartTime() - log.getStartTimeDiviation();
				if (planned) {
					put(table, r, ReportColumnType.T1_PLAN, plannedStart);
					put(table, r, ReportColumnType.T2_PLAN, plannedStart + durations.getFirst());
				}
				put(table, r, ReportColumnType.T1_ACT, start);
				put(table, r, ReportColumnType.T2_ACT, end == 0 ? null : end);
				put(table, r, ReportColumnType.PROGRAM_STATE, log.getState() == null ? null : (int) log.getState().toIDD());
				if (reasons) {
					put(table, r, ReportColumnType.START_REASON, log.getStartReason() == null ? null : (int) log.getStartReason().toIDD());
					put(table, r, ReportColumnType.STOP_REASON, log.getStopReason() == null ? null : (int) log.getStopReason().toIDD());
				}
				Pair<Float, Float> water = s != null ? new Pair<Float, Float>(s.getWaterVolume(true), s.getWaterVolume(false)) : log.getWaterVolumes();
				float[] values = { durations.getFirst(), (end == 0 ? System.currentTimeMillis() : end) - start, water.getFirst(), water.getSecond() };
				putValues(table, r, values, planned, cycles);
				if (cycles) {
					put(table, r, ReportColumnType.WATER_FLOW_AVG, values[1] > 0 ? values[3] * 3600000f / values[1] : 0f);
					Valve valve = s == null ? null : valve(log.getProgramID().getDeviceID(), log.getSequenceValveAt(s.getVid()));
					put(table, r, ReportColumnType.WATER_NOMINAL, valve == null ? null : valve.getNominalFlow());
				}
				add(run, values);
			}
			add(program, run);
			add(all, run);
			if (totals && cycles)
				putTotal(table, RowType.VALVE_TOTAL, log, ReportColumnType.SVALVE, run, planned, cycles);
			if (totals && (i == logs.size() - 1 || !logs.get(i + 1).getProgramID().equals(log.getProgramID()))) {
				putTotal(table, RowType.LINE_TOTAL, log, ReportColumnType.CYCLE, program, planned, cycles);
				program = new float[4];
			}
		}
		if (totals && !logs.isEmpty())
			putTotal(table, RowType.REPORT_TOTAL, null, ReportColumnType.TARGET, all, planned, cycles);
		return columns;
	}

	/** The valve of the target by its name, or null. */
	private Valve valve(ID did, String name) {
		Device device = state.devices.get(did);
		if (device != null)
			for (Valve valve : device.getImage().getIterable(Valve.class))
				if (valve.getName().equals(name))
					return valve;
		return null;
	}

	/** A totals row with its label in the given column. */
	private static void putTotal(Table<Row, Column, Object> table, RowType type, ProgramLog log, ReportColumnType label, float[] values, boolean planned,
			boolean cycles) {
		Row r = new Row(table.rowKeySet().size(), type);
		if (log != null) {
			put(table, r, ReportColumnType.TARGET, log.getProgramID().getDeviceID());
			put(table, r, ReportColumnType.PROGRAM, log.getProgramID());
			put(table, r, ReportColumnType.CYCLE, log.getCycle());
		}
		put(table, r, label, TOTAL);
		putValues(table, r, values, planned, cycles);
	}

	/**
	 * Durations (milliseconds; none with cycle details) and water, planned and actual; the planned
	 * ones only when asked for.
	 */
	private static void putValues(Table<Row, Column, Object> table, Row r, float[] values, boolean planned, boolean cycles) {
		if (planned && !cycles)
			put(table, r, ReportColumnType.DURATION_PLAN, values[0]);
		if (planned)
			put(table, r, ReportColumnType.WATER_PLAN, values[2]);
		if (!cycles)
			put(table, r, ReportColumnType.DURATION_ACT, values[1]);
		put(table, r, ReportColumnType.WATER_ACT, values[3]);
	}

	private static void add(float[] sum, float[] values) {
		for (int i = 0; i < sum.length; i++)
			sum[i] += values[i];
	}

	private static void put(Table<Row, Column, Object> table, Row row, ReportColumnType type, Object value) {
		put(table, row, new Column(type), value);
	}

	private static void put(Table<Row, Column, Object> table, Row row, Column column, Object value) {
		if (value != null)
			table.put(row, column, value);
	}

	/**
	 * Water volume and time of each of the report's objects (valves with their line, groups, water
	 * meters, crops or plots; all of the type when none are named) per period of the report's rate:
	 * an hourly period from T1 to T2, another by its DATE. With totals, a total after each object, a
	 * line total after each line's valves and a report total.
	 */
	private void consumptions(Report report, long from, long until, Table<Row, Column, Object> table) {
		OptionsBag params = report.getParams();
		ObjectType type = ObjectType.valueOf(params.getString(Key.objectType, ObjectType.VALVE.name()));
		// the console reads a report without a rate as hourly
		Rate rate = Rate.valueOf(params.getString(Key.rate, Rate.Hourly.name()));
		long step = rate.getStep() > 0 ? rate.getStep() : Math.max(1, until - from);
		boolean time = params.getBoolean(Key.waterTime), volume = params.getBoolean(Key.waterVolume) || !time;
		boolean totals = params.getBoolean(Key.totals);
		ReportColumnType column = type == ObjectType.VALVEGROUP ? ReportColumnType.GROUP : type == ObjectType.WATERMETER ? ReportColumnType.WATERMETER
				: type == ObjectType.CROP ? ReportColumnType.CROP : type == ObjectType.PLOT ? ReportColumnType.PLOT : ReportColumnType.VALVE;
		RowType objectTotal = type == ObjectType.CROP || type == ObjectType.PLOT ? RowType.SEASONAL_TOTAL : RowType.VALVE_TOTAL;
		List<ID> ids = params.getIDs(Key.ids);
		float[] all = new float[2];
		boolean any = false;
		for (ID did : report.getDeviceIDs()) {
			Device device = state.devices.get(did);
			if (device == null)
				continue;
			List<ID> objects = Lists.newArrayList();
			for (ID oid : ids)
				if (oid.getDeviceID().equals(did))
					objects.add(oid);
			if (objects.isEmpty() && (type == ObjectType.CROP || type == ObjectType.PLOT)) {
				for (Seasoned seasoned : state.seasoned.values())
					if (seasoned.getDid() == did.getIddIndex() && seasoned.getType() == type)
						objects.add(seasoned.makeID());
			} else if (objects.isEmpty())
				for (DeviceObject object : device.getImage().getObjects(type))
					objects.add(object.getId());
			if (type == ObjectType.VALVE)
				objects.sort(Comparator.comparing((ID oid) -> line(device, oid) == null ? 0 : line(device, oid).getIddIndex())
						.thenComparing(ID::getIddIndex));
			float[] line = new float[2];
			for (int i = 0; i < objects.size(); i++) {
				ID oid = objects.get(i);
				List<String> members = members(device, oid, type);
				TreeMap<Long, float[]> periods = new TreeMap<Long, float[]>();
				for (Observation o : state.observations)
					if (o.getTime() >= from && o.getTime() < until && o.getDeviceID().equals(did.getUid())
							&& (o.getType() == ObservationType.WATER_ACC || o.getType() == ObservationType.WATER_TIME_ACC)
							&& members.contains(o.getObjectID().split("/")[0])) {
						long period = from + (o.getTime() - from) / step * step;
						if (!periods.containsKey(period))
							periods.put(period, new float[2]);
						periods.get(period)[o.getType() == ObservationType.WATER_ACC ? 0 : 1] += o.getValue();
					}
				float[] sum = new float[2];
				for (Map.Entry<Long, float[]> e : periods.entrySet()) {
					Row r = new Row(table.rowKeySet().size(), RowType.DATA);
					putObject(table, r, device, column, oid);
					if (rate == Rate.Hourly) {
						put(table, r, ReportColumnType.T1, e.getKey());
						put(table, r, ReportColumnType.T2, Math.min(until, e.getKey() + step));
					} else
						put(table, r, ReportColumnType.DATE, e.getKey());
					putWater(table, r, e.getValue(), volume, time);
					sum[0] += e.getValue()[0];
					sum[1] += e.getValue()[1];
				}
				line[0] += sum[0];
				line[1] += sum[1];
				all[0] += sum[0];
				all[1] += sum[1];
				any |= !periods.isEmpty();
				if (totals && !periods.isEmpty()) {
					Row r = new Row(table.rowKeySet().size(), objectTotal);
					putObject(table, r, device, column, oid);
					put(table, r, rate == Rate.Hourly ? ReportColumnType.T1 : ReportColumnType.DATE, TOTAL);
					putWater(table, r, sum, volume, time);
				}
				if (totals && type == ObjectType.VALVE && line(device, oid) != null
						&& (i == objects.size() - 1 || !line(device, oid).equals(line(device, objects.get(i + 1))))) {
					if (line[0] != 0 || line[1] != 0) {
						Row r = new Row(table.rowKeySet().size(), RowType.LINE_TOTAL);
						put(table, r, ReportColumnType.TARGET, did);
						put(table, r, ReportColumnType.LINE, line(device, oid));
						put(table, r, ReportColumnType.VALVE, TOTAL);
						putWater(table, r, line, volume, time);
					}
					line = new float[2];
				}
			}
		}
		if (totals && any) {
			Row r = new Row(table.rowKeySet().size(), RowType.REPORT_TOTAL);
			put(table, r, rate == Rate.Hourly ? ReportColumnType.T1 : ReportColumnType.DATE, TOTAL);
			putWater(table, r, all, volume, time);
		}
	}

	/** The target, the valve's line, and the object. */
	private void putObject(Table<Row, Column, Object> table, Row r, Device device, ReportColumnType column, ID oid) {
		put(table, r, ReportColumnType.TARGET, device.getId());
		if (column == ReportColumnType.VALVE)
			put(table, r, ReportColumnType.LINE, line(device, oid));
		put(table, r, column, oid);
	}

	/** Water volume and water time (seconds), as asked for. */
	private static void putWater(Table<Row, Column, Object> table, Row r, float[] water, boolean volume, boolean time) {
		if (volume)
			put(table, r, ReportColumnType.WATER, water[0]);
		if (time)
			put(table, r, ReportColumnType.WATER_TIME, water[1]);
	}

	private static ID line(Device device, ID valve) {
		DeviceObject object = device.getImage().getObject(valve);
		return object instanceof Valve && ((Valve) object).getLine() != null ? ((Valve) object).getLine().getId() : null;
	}

	/** The IDs ("container:index") of the objects whose water counts for the object: a group's or a crop's valves, or the object itself. */
	private List<String> members(Device device, ID oid, ObjectType type) {
		List<String> members = Lists.newArrayList();
		DeviceObject object = device.getImage().getObject(oid);
		if (type == ObjectType.VALVEGROUP && object instanceof ValveGroup)
			for (Valve valve : ((ValveGroup) object).getValves())
				members.add(valve.getId().getUid());
		else if (type == ObjectType.CROP || type == ObjectType.PLOT) {
			Seasoned seasoned = state.seasoned.get(oid.getSid());
			if (seasoned != null)
				for (SeasonedItem item : seasoned.getItems())
					members.add(item.getOid());
		} else
			members.add(oid.getUid());
		return members;
	}

	/**
	 * The generated table as an Excel workbook, gzipped: the report's name, then a header of the
	 * column names and a line per row; times in the target's time zone, objects by name.
	 */
	@Override
	public InputStream exportReport(String token, String id, Interval interval, String locale) throws DreamException {
		ReportModel model = generate(token, id, interval, locale);
		Report report = model.getReport();
		TimeZone tz = report.getDeviceID() != null && state.targets.containsKey(report.getDeviceID()) ? state.target(report.getDeviceID()).getTimeZone()
				: TimeZone.getDefault();
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(report.getName() == null ? "report" : report.getName()));
		CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.createDataFormat().getFormat("dd-mm-yyyy hh:mm:ss"));
		CellStyle headerStyle = workbook.createCellStyle();
		Font bold = workbook.createFont();
		bold.setBold(true);
		headerStyle.setFont(bold);
		sheet.createRow(0).createCell(0).setCellValue(report.getName());
		org.apache.poi.ss.usermodel.Row header = sheet.createRow(2);
		List<Column> columns = model.getColumns();
		for (int c = 0; c < columns.size(); c++) {
			Cell cell = header.createCell(c);
			cell.setCellValue(columns.get(c).getId() != null ? name(columns.get(c).getId()) : columns.get(c).getType().name());
			cell.setCellStyle(headerStyle);
		}
		int line = 3;
		for (Row row : model.getRowList()) {
			org.apache.poi.ss.usermodel.Row out = sheet.createRow(line++);
			for (int c = 0; c < columns.size(); c++) {
				Object value = model.getCell(row, columns.get(c));
				if (value == null)
					continue;
				Cell cell = out.createCell(c);
				if (row.getType() != RowType.DATA && row.getType() != RowType.DATA_ERROR)
					cell.setCellStyle(headerStyle);
				switch (columns.get(c).getType()) {
				case PROGRAM_STATE:
					cell.setCellValue(ProgramState.fromIDD((Integer) value).name());
					continue;
				case START_REASON:
					cell.setCellValue(StartReason.fromIDD((Integer) value).name());
					continue;
				case STOP_REASON:
					cell.setCellValue(StopReason.fromIDD((Integer) value).name());
					continue;
				case DURATION_PLAN:
				case DURATION_ACT:
				case WATER_TIME:
					if (value instanceof Float) {
						long v = ((Float) value).longValue() / (columns.get(c).getType() == ReportColumnType.WATER_TIME ? 1 : 1000);
						cell.setCellValue(String.format("%05d:%02d:%02d", v / 3600, (v / 60) % 60, v % 60));
						continue;
					}
					break;
				default:
					break;
				}
				if (value instanceof Long) {
					Calendar calendar = Calendar.getInstance(tz);
					calendar.setTimeInMillis((Long) value);
					cell.setCellValue(calendar);
					cell.setCellStyle(dateStyle);
				} else if (value instanceof Number)
					cell.setCellValue(((Number) value).doubleValue());
				else if (value instanceof ID)
					cell.setCellValue(name((ID) value));
				else
					cell.setCellValue(value.toString());
			}
		}
		for (int c = 0; c < columns.size(); c++)
			sheet.autoSizeColumn(c);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (OutputStream os = new GZIPOutputStream(bytes)) {
			workbook.write(os);
			workbook.close();
		} catch (IOException e) {
			throw new DreamException(e);
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/** The name of the target, of its object, or of the crop or plot. */
	private String name(ID id) {
		Device device = state.devices.get(id.getDeviceID());
		if (id.getType() == ObjectType.DEVICE && state.targets.containsKey(id))
			return state.targets.get(id).getName();
		if (id.getType() == ObjectType.CROP || id.getType() == ObjectType.PLOT)
			return state.seasoned.containsKey(id.getSid()) ? state.seasoned.get(id.getSid()).getName() : id.getSid();
		DeviceObject object = device == null ? null : device.getImage().getObject(id);
		return object != null ? object.getName() : id.getUid();
	}
}
