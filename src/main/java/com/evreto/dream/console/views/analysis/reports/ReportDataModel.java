/*
 * Adapts a server ReportModel to a JIDE table that is read-only, styled and has cell spans. Column
 * headers, display values, converters and cell classes come from each column's ReportColumnType,
 * and cell styles come from the row's RowType and, for data rows, the column type. Unless full
 * size is requested, the visible row count is capped at MAX_ROWS; when rows are hidden, the last
 * visible row becomes a "..." marker that spans every column. Cell spans are computed in the
 * constructor and again in setShowFullSize, and ILOG reports use their own span layouts. The time
 * format, device time zone and Seasoned lookup map are computed on first use and then cached.
 */
package com.evreto.dream.console.views.analysis.reports;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.OptionsBag.Key;
import com.evreto.commons.types.Rate;
import com.evreto.commons.types.ReportType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.Pair;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteSecHugeConverter;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.plan.program.PlanningCategory;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.Report;
import com.evreto.server.core.Seasoned;
import com.evreto.server.reports.model.Column;
import com.evreto.server.reports.model.ReportColumnType;
import com.evreto.server.reports.model.ReportModel;
import com.evreto.server.reports.model.Row;
import com.evreto.server.reports.model.RowType;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingConstants;

public class ReportDataModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, StyleModel {

	public static final String DATA_REPORT_ROW_DTF_HOURS = "DD-MM-YYYY hh:mm:ss";
	public static final String DATA_REPORT_ROW_DTF = "DD-MM-YYYY";
	/**
	 * Row cap used by getRowCount while showFullSize is false.
	 */
	public static final int MAX_ROWS = 1000;

	/**
	 * Kept only so callers can read it back through getTimeRange.
	 */
	private TimeRange timeRange;
	private ReportModel model;

	private Localizer i18n = Context.getLocalizer();
	private ImageHelper imageHelper = Context.getImageHelper();

	/**
	 * Built lazily by getSeasoned on the first crop, plot or recipe-fertilizer lookup.
	 */
	private Map<ID, Seasoned> seasonedMap;
	private CellStyles styles;
	/**
	 * Cached in deviceTime2string on first use and never reset, so the first decision holds for
	 * the model's lifetime.
	 */
	private TimeZone tz;
	private String timeFormat;
	/**
	 * False by default, so a new model starts capped at MAX_ROWS.
	 */
	private boolean showFullSize;

	/**
	 * Event-log column styles: text and icon variants for the severity and text columns, message
	 * variants aligned left, and error variants on a pink background for DATA_ERROR rows.
	 */
	private CellStyle infoText;
	private CellStyle infoIcon;

	private CellStyle errorText;
	private CellStyle errorIcon;

	private CellStyle msgInfo;
	private CellStyle msgError;

	public ReportDataModel(ReportModel model, TimeRange timeRange) {
		this.model = model;
		this.timeRange = timeRange;
		styles = Context.getBean(CellStyles.class);

		Images images = Context.getImages();
		// Icon styles are clones, so setting an icon and clearing the text does not alter the
		// shared default style.
		infoIcon = styles.cloneStyle(styles.getDefaultStyle());
		infoIcon.setIcon(images.getIconFor(SystemEventSeverity.INFO));
		infoIcon.setText("");
		errorIcon = styles.cloneStyle(styles.getDefaultStyle());
		errorIcon.setIcon(images.getIconFor(SystemEventSeverity.ERROR));
		errorIcon.setBackground(Colors.B_PINK1);
		errorIcon.setText("");

		// infoText is the default style instance itself, while errorText is a clone so that its
		// pink background stays off the default.
		infoText = styles.getDefaultStyle();
		errorText = styles.cloneStyle(infoText);
		errorText.setBackground(Colors.B_PINK1);

		msgError = styles.cloneStyle(errorText);
		msgError.setHorizontalAlignment(SwingConstants.LEFT);
		msgInfo = styles.cloneStyle(infoText);
		msgInfo.setHorizontalAlignment(SwingConstants.LEFT);

		// Spans are only computed when the model has content.
		if (!model.isEmpty())
			addMergedRegions(model);
	}

	public Report getReport() {
		return model.getReport();
	}

	public TimeRange getTimeRange() {
		return timeRange;
	}

	/**
	 * True only for CONSUMPTIONS reports whose objectType parameter names VALVE or VALVEGROUP; the
	 * parameter is read and parsed once for each comparison.
	 */
	public boolean isValvesModel() {
		return getReport().getType().equals(ReportType.CONSUMPTIONS)
				&& (ObjectType.valueOf(getReport().getParams().getString(Key.objectType, null)).equals(ObjectType.VALVE) || ObjectType.valueOf(
						getReport().getParams().getString(Key.objectType, null)).equals(ObjectType.VALVEGROUP));
	}

	public boolean isIlogModel() {
		return getReport().getType().equals(ReportType.ILOG);
	}

	/**
	 * Counts the columns of type CENTRAL_F when central is true, or LOCAL_F otherwise.
	 */
	public int getFertsCount(boolean central) {
		int sum = 0;
		ReportColumnType type = central ? ReportColumnType.CENTRAL_F : ReportColumnType.LOCAL_F;
		for (Column column : model.getColumns()) {
			if (column.getType().equals(type))
				sum++;

		}
		return sum;
	}

	/**
	 * Scans the columns from last to first and returns the Column index plus one of the last
	 * actual-fertilizer column (amount or time) of the requested kind. For example, if the last
	 * CENTRAL_F_ACT column has index 2, it returns 3; if no such column exists, it returns 0.
	 */
	public int getIlogFertsCount(boolean central) {
		for (int idx = model.getColumns().size() - 1; idx >= 0; idx--) {
			Column column = model.getColumns().get(idx);
			if (central) {
				if (column.getType() == ReportColumnType.CENTRAL_F_ACT || column.getType() == ReportColumnType.CENTRAL_F_ACT_T)
					return column.getIndex() + 1;
			} else {
				if (column.getType() == ReportColumnType.LOCAL_F_ACT || column.getType() == ReportColumnType.LOCAL_F_ACT_T)
					return column.getIndex() + 1;
			}
		}
		return 0;
	}

	/**
	 * Returns the position in the column list, not the Column's own index, of the column matching
	 * both type and index, or -1 if none matches.
	 */
	public int getColumnNumber(ReportColumnType type, int index) {
		int columnIndex = 0;
		for (Column column : model.getColumns()) {
			if (column.getType() == type && column.getIndex() == index)
				return columnIndex;
			columnIndex++;
		}
		return -1;
	}

	public void setShowFullSize(boolean showFullSize) {
		this.showFullSize = showFullSize;
		// The spans must be rebuilt because the row count, and with it the truncation marker,
		// changes with showFullSize.
		addMergedRegions(model);
		fireTableDataChanged();
	}

	/**
	 * True only when the cap hides rows. With 1500 model rows and the cap on, 1000 rows are shown
	 * and row 999 is the marker, so 999 data rows are visible.
	 */
	public boolean isTruncated() {
		return getRowCount() < model.getRowList().size();
	}

	@Override
	public int getColumnCount() {
		if (model == null)
			return 0;
		return model.getColumns().size();
	}

	@Override
	public int getRowCount() {
		if (model == null)
			return 0;
		return showFullSize ? model.getRowList().size() : Math.min(MAX_ROWS, model.getRowList().size());
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The last visible row of a truncated table shows the marker text instead of model data.
		if (rowIndex == getRowCount() - 1 && isTruncated())
			return "...";

		Column column = getColumn(columnIndex);
		Object value = model.getCell(getRow(rowIndex), getColumn(columnIndex));
		// Null cells are returned unformatted for every column type.
		if (value == null)
			return value;

		switch (column.getType()) {

		case TARGET:
		case LINE:
		case GROUP:
		case VALVE:
		case WATERMETER:
		case PROGRAM:
			// ID values are shown through Helper.id2dispay; any other value is passed through
			// unchanged.
			if (value != null && value instanceof ID)
				return Helper.id2dispay((ID) value, true);
			return value;

		case PROGRAM_STATE:
			// State and reason cells hold integer device codes that are decoded with fromIDD and
			// then localized.
			return i18n.getState(ProgramState.fromIDD((Integer) value).name());
		case START_REASON:
			return i18n.denum(StartReason.fromIDD((Integer) value));
		case STOP_REASON:
			return i18n.denum(StopReason.fromIDD((Integer) value));
		case LOCATION:
			// The LOCATION cell is an ID, which is resolved to its object before it is localized.
			return i18n.getLocation(Context.getObject((ID) value));

		case CROP:
		case PLOT:
			if (value != null && value instanceof ID)
				return getSeasoned((ID) value).getName();
			return value;

		case T1:
		case T2:
		case DATE:
		case EVENT_TIMESTAMP:
		case T1_PLAN:
		case T1_ACT:
		case T2_PLAN:
		case T2_ACT:
			// Long timestamps are formatted in the device's time zone by deviceTime2string.
			if (value != null && value instanceof Long)
				return deviceTime2string((Long) value);
			return value;

		case WATER_TIME:
		case WATER_TIME_PER_AREA:
		case LOCAL_F_PLAN_T:
		case LOCAL_F_ACT_T:
		case CENTRAL_F_PLAN_T:
		case CENTRAL_F_ACT_T:
			// The Float is truncated to long so that it matches Long.class from getCellClassAt and
			// the HourMinuteSecHugeConverter context.
			return (value instanceof Float) ? ((Float) value).longValue() : value;

		case CYCLE:
			// For a Pair value, only the second element is shown.
			return (value instanceof Pair) ? ((Pair) value).getSecond() : value;

		case DURATION_PLAN:
		case DURATION_ACT:
			// The Float is treated as milliseconds and shown as hours, minutes and seconds with
			// hours padded to five digits; for example, 3723000 becomes 3723 seconds and
			// "00001:02:03".
			if (value instanceof Float) {
				long v = ((Float) value).longValue() / 1000;
				return String.format("%05d:%02d:%02d", v / 3600, (v / 60) % 60, v % 60);
			}
			return value;

		default:
			return value;
		}
	}

	/**
	 * CONSUMPTIONS reports use the date-only format unless the rate parameter is Hourly, and an
	 * absent rate counts as Hourly. All other reports use the format with hours.
	 */
	private String deviceTime2string(long time) {
		if (timeFormat == null) {
			if (getReport().getType().equals(ReportType.CONSUMPTIONS))
				timeFormat = (getRate(Rate.Hourly) == Rate.Hourly ? DATA_REPORT_ROW_DTF_HOURS : DATA_REPORT_ROW_DTF);
			else
				timeFormat = DATA_REPORT_ROW_DTF_HOURS;
		}
		if (tz == null)
			tz = Context.getDeviceTimeZone(model.getReport().getDeviceID());
		return Utils.time2string(timeFormat, time, tz);
	}

	/**
	 * Parses the report's rate parameter, or returns def when the parameter is absent.
	 */
	private Rate getRate(Rate def) {
		String s = model.getReport().getParams().getString(Key.rate, null);
		if (s != null)
			return Rate.valueOf(s);
		else
			return def;
	}

	@Override
	public String getColumnName(int columnIndex) {
		Column column = getColumn(columnIndex);
		// The units suffix, such as " (units)", is added to every header unless the units are
		// NONE.
		Units units = imageHelper.column2Units(column.getType(), model.getReport().getDeviceID(), column.getId());
		String formattedUnits = units.equals(Units.NONE) ? "" : String.format(" (%s)", i18n.denum(units));

		// Recipe-fertilizer headers take the Seasoned name of the column's id, OBJECT headers take
		// the display form of the id, and all other headers take the localized column type.
		if (column.getType().equals(ReportColumnType.RECIPE_FERT) || column.getType().equals(ReportColumnType.RECIPE_FERT_PER_AREA))
			return getSeasoned(column.getId()).getName() + formattedUnits;
		else if (column.getType().equals(ReportColumnType.OBJECT))
			return Helper.id2dispay(column.getId(), true) + formattedUnits;
		else
			return i18n.denum(column.getType()) + formattedUnits;
	}

	@Override
	public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
		// The truncation marker row gets the plain default style.
		if (rowIndex == getRowCount() - 1 && isTruncated())
			return styles.getDefaultStyle();

		return getCellStyle(getRow(rowIndex), getColumn(columnIndex));
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	@Override
	public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
		// The time columns get the hour/minute/second converter and the quantity columns get the
		// float converter, matching getCellClassAt; other columns get null, meaning no converter
		// context.
		switch (getColumn(columnIndex).getType()) {

		case WATER_TIME:
		case WATER_TIME_PER_AREA:
		case LOCAL_F_PLAN_T:
		case LOCAL_F_ACT_T:
		case CENTRAL_F_PLAN_T:
		case CENTRAL_F_ACT_T:
			return HourMinuteSecHugeConverter.CONTEXT;

		case WATER:
		case WATER_PER_AREA:
		case LOCAL_F:
		case LOCAL_F_PER_AREA:
		case LOCAL_N:
		case LOCAL_P:
		case LOCAL_K:
		case RECIPE_FERT:
		case RECIPE_FERT_PER_AREA:
		case RECIPE_FERT_N:
		case RECIPE_FERT_P:
		case RECIPE_FERT_K:
		case CENTRAL_F:
		case CENTRAL_F_PER_AREA:
		case CENTRAL_N:
		case CENTRAL_P:
		case CENTRAL_K:
		case WATER_PLAN:
		case WATER_ACT:
		case WATER_NOMINAL:
		case LOCAL_F_PLAN:
		case LOCAL_F_ACT:
		case CENTRAL_F_PLAN:
		case CENTRAL_F_ACT:
		case EC_PLAN:
		case EC_ACT:
		case EC_SCALE:
		case PH_PLAN:
		case PH_ACT:
		case PH_SCALE:
			return FloatConverter.CONTEXT;

		default:
			return null;
		}
	}

	@Override
	public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
		return null;
	}

	@Override
	public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
		// Must stay in step with getConverterContextAt and with the Float-to-long conversion in
		// getValueAt.
		switch (getColumn(columnIndex).getType()) {

		case WATER_TIME:
		case WATER_TIME_PER_AREA:
		case LOCAL_F_PLAN_T:
		case LOCAL_F_ACT_T:
		case CENTRAL_F_PLAN_T:
		case CENTRAL_F_ACT_T:
			return Long.class;

		case WATER:
		case WATER_PER_AREA:
		case LOCAL_F:
		case LOCAL_F_PER_AREA:
		case LOCAL_N:
		case LOCAL_P:
		case LOCAL_K:
		case RECIPE_FERT:
		case RECIPE_FERT_PER_AREA:
		case RECIPE_FERT_N:
		case RECIPE_FERT_P:
		case RECIPE_FERT_K:
		case CENTRAL_F:
		case CENTRAL_F_PER_AREA:
		case CENTRAL_N:
		case CENTRAL_P:
		case CENTRAL_K:
		case WATER_PLAN:
		case WATER_ACT:
		case WATER_NOMINAL:
		case LOCAL_F_PLAN:
		case LOCAL_F_ACT:
		case CENTRAL_F_PLAN:
		case CENTRAL_F_ACT:
		case EC_PLAN:
		case EC_ACT:
		case EC_SCALE:
		case PH_PLAN:
		case PH_ACT:
		case PH_SCALE:
			// Float.TYPE is the primitive float class, not Float.class.
			return Float.TYPE;

		default:
			return String.class;
		}
	}

	private Seasoned getSeasoned(ID id) {
		if (seasonedMap == null) {
			seasonedMap = buildSeasonedMap();
		}
		return seasonedMap.get(id);
	}

	/**
	 * Gathers the Seasoned objects for every serial number in the report, keyed by makeID; an
	 * object with the same key overwrites an earlier one.
	 */
	private Map<ID, Seasoned> buildSeasonedMap() {
		Map<ID, Seasoned> seasonedMap = Maps.newHashMap();

		AnalysisLibrary library = Context.getAnalysisLibrary();
		for (Integer serial : model.getReport().getSerialNumbers())
			for (Seasoned seasoned : library.getSeasoned(new ID(serial)))
				seasonedMap.put(seasoned.makeID(), seasoned);

		return seasonedMap;
	}

	private Row getRow(int rowIndex) {
		return model.getRowList().get(rowIndex);
	}

	private Column getColumn(int colIndex) {
		return model.getColumns().get(colIndex);
	}

	/*
	 * Generic row formatting
	 */

	private CellStyle getCellStyle(Row row, Column column) {
		// Data rows are styled per column, and total rows are styled per row type. Any other row
		// type throws.
		switch (row.getType()) {

		case DATA:
		case DATA_ERROR:
			return getColumnStyle(row, column);

		case VALVE_TOTAL:
		case WM_TOTAL:
		case SEASONAL_TOTAL:
			return styles.getValveSummaryStyle();

		case LINE_TOTAL:
		case GROUP_TOTAL:
			return styles.getLineSummaryStyle();

		case REPORT_TOTAL:
			return styles.getTotalLinesSummaryStyle();

		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Any column type not listed here throws, so a new column type needs a case here before data
	 * rows can render.
	 */
	private CellStyle getColumnStyle(Row row, Column column) {
		switch (column.getType()) {

		case TARGET:
		case LINE:
		case GROUP:
		case VALVE:
		case WATERMETER:
		case PROGRAM:
		case PROGRAM_STATE:
		case START_REASON:
		case STOP_REASON:
		case LOCATION:
		case CROP:
		case PLOT:
		case T1:
		case T2:
		case DATE:
		case T1_PLAN:
		case T1_ACT:
		case T2_PLAN:
		case T2_ACT:
		case CYCLE:
		case DURATION_PLAN:
		case DURATION_ACT:
		case OBJECT:
		case SVALVE:
		case USER_ID:
			return styles.getStyle(PlanningCategory.STATUS);

		case EVENT_TIMESTAMP:
		case EVENT_TYPE:
		case EVENT_FACILITY:
		case EVENT_CONTEXT:
		case EVENT_SUBCONTEXT:
			// Event text columns switch to the pink error style on DATA_ERROR rows.
			return row.getType().equals(RowType.DATA_ERROR) ? errorText : infoText;

		case WATER_TIME:
		case WATER_TIME_PER_AREA:
		case WATER:
		case WATER_PER_AREA:
		case WATER_PLAN:
		case WATER_ACT:
		case WATER_NOMINAL:
		case WATER_FLOW_AVG:
			return styles.getStyle(PlanningCategory.DOSAGE);

		case LOCAL_F_PLAN_T:
		case LOCAL_F_ACT_T:
		case LOCAL_F:
		case LOCAL_F_PER_AREA:
		case LOCAL_N:
		case LOCAL_P:
		case LOCAL_K:
		case RECIPE_FERT:
		case RECIPE_FERT_PER_AREA:
		case RECIPE_FERT_N:
		case RECIPE_FERT_P:
		case RECIPE_FERT_K:
		case LOCAL_F_PLAN:
		case LOCAL_F_ACT:
			return styles.getStyle(PlanningCategory.LOCAL_FERTILIZATION);

		case CENTRAL_F_PLAN_T:
		case CENTRAL_F_ACT_T:
		case CENTRAL_F:
		case CENTRAL_F_PER_AREA:
		case CENTRAL_N:
		case CENTRAL_P:
		case CENTRAL_K:
		case CENTRAL_F_PLAN:
		case CENTRAL_F_ACT:
			return styles.getStyle(PlanningCategory.CENTRAL_FERTILIZATION);

		case EC_PLAN:
		case EC_ACT:
		case EC_SCALE:
		case PH_PLAN:
		case PH_ACT:
		case PH_SCALE:
			return styles.getStyle(PlanningCategory.LOCAL_ECPH);

		case EVENT_SEVERITY:
			return row.getType().equals(RowType.DATA_ERROR) ? errorIcon : infoIcon;

		case EVENT_MESSAGE:
			return row.getType().equals(RowType.DATA_ERROR) ? msgError : msgInfo;

		default:
			throw new IllegalArgumentException("Unexpected colun type:" + column.getType());
		}
	}

	/*
	 * Report merged regions
	 */

	private void addMergedRegions(ReportModel model) {
		// ILOG reports use their own span layout and skip the generic one.
		if (model.getReport().getType() == ReportType.ILOG) {
			addMergedRegionsIlog(model);
			return;
		}

		// Existing spans are cleared because this method also runs from setShowFullSize.
		removeAllCellSpans();
		List<CellSpan> spans = Lists.newArrayList();

		// Identity columns merge vertically over runs of equal consecutive values.
		for (Column c : model.getColumns()) {
			switch (c.getType()) {

			case TARGET:
			case LINE:
			case GROUP:
			case VALVE:
			case WATERMETER:
			case PROGRAM:

			case LOCATION:

			case CROP:
			case PLOT:
				spans.addAll(mergeRows(model, c));
				break;
			}
		}

		int rowIndex = 0;
		int columnIndex = 0;

		// Throws if the report has no DATE, T1 or EVENT_TIMESTAMP column. A DATE first time column
		// makes each total span one column narrower.
		Column t1 = getFirstTimeColumn(model);
		boolean dailyRate = t1.getType().equals(ReportColumnType.DATE);

		// The probe columns are matched against the model's columns with equals in getColumnIndex,
		// which throws if none matches.
		Column location = new Column(ReportColumnType.LOCATION);
		Column valve = new Column(ReportColumnType.VALVE);

		// Total rows get a horizontal span: valve, seasonal and report totals are 1 or 2 columns
		// wide from the first time column, and water-meter and line totals are 2 or 3 wide from
		// the location or valve column. rowIndex always equals idx.
		for (int idx = 0; idx < getRowCount(); idx++) {
			Row row = model.getRowList().get(idx);

			switch (row.getType()) {
			case VALVE_TOTAL:
				columnIndex = getColumnIndex(model, t1);
				spans.add(new CellSpan(rowIndex, columnIndex, 1, dailyRate ? 1 : 2));
				break;
			case WM_TOTAL:
				columnIndex = getColumnIndex(model, location);
				spans.add(new CellSpan(rowIndex, columnIndex, 1, dailyRate ? 2 : 3));
				break;
			case SEASONAL_TOTAL:
				columnIndex = getColumnIndex(model, t1);
				spans.add(new CellSpan(rowIndex, columnIndex, 1, dailyRate ? 1 : 2));
				break;
			case LINE_TOTAL:
				columnIndex = getColumnIndex(model, valve);
				spans.add(new CellSpan(rowIndex, columnIndex, 1, dailyRate ? 2 : 3));
				break;
			case REPORT_TOTAL:
				columnIndex = getColumnIndex(model, t1);
				spans.add(new CellSpan(rowIndex, columnIndex, 1, dailyRate ? 1 : 2));
				break;
			}
			rowIndex++;
		}

		for (CellSpan span : spans)
			addCellSpan(span);

		// The marker span covers the full width of the last visible row and is added after the
		// other spans.
		if (isTruncated()) {
			int lastRow = getRowCount() - 1;
			addCellSpan(new CellSpan(lastRow, 0, 1, model.getColumns().size()));
		}
	}

	/*
	 * ILOG report column merges
	 */

	private void addMergedRegionsIlog(ReportModel model) {
		// Without the cycleDetails flag, the summary layout is used instead.
		if (!model.getReport().getParams().getBoolean(Key.cycleDetails)) {
			addMergedRegionsIlogSummary(model);
			return;
		}

		removeAllCellSpans();
		List<CellSpan> spans = Lists.newArrayList();

		// getColumn(type) throws if the report lacks a PROGRAM or CYCLE column.
		Column pColumn = getColumn(ReportColumnType.PROGRAM);
		Column cycleColumn = getColumn(ReportColumnType.CYCLE);

		// PROGRAM merges on its own value, CYCLE merges only within the same program, and state,
		// reasons and SVALVE merge only where both program and cycle also match.
		for (Column c : model.getColumns()) {
			switch (c.getType()) {
			case PROGRAM:
				spans.addAll(mergeRows(model, c));
				break;
			case PROGRAM_STATE:
			case START_REASON:
			case STOP_REASON:
			case SVALVE:
				spans.addAll(mergeRows(model, c, Lists.newArrayList(pColumn, cycleColumn)));
				break;
			case CYCLE:
				spans.addAll(mergeRows(model, c, Lists.newArrayList(pColumn)));
				break;
			}
		}

		boolean planned = model.getReport().getParams().getBoolean(Key.planned);
		int valveIdx = getColumnIndex(model, new Column(ReportColumnType.SVALVE));
		int cycleIdx = getColumnIndex(model, new Column(ReportColumnType.CYCLE));
		int waterIdx = getColumnIndex(model, new Column(planned ? ReportColumnType.WATER_PLAN : ReportColumnType.WATER_ACT));

		// Each span runs from its start column up to the water column but does not include it; for
		// example, valveIdx 3 and waterIdx 7 give a span of 4 covering columns 3 to 6.
		int cycleSpan = waterIdx - valveIdx;
		int totalSpan = waterIdx - cycleIdx;

		int rowIndex = 0;
		for (int idx = 0; idx < getRowCount(); idx++) {
			Row row = model.getRowList().get(idx);

			switch (row.getType()) {
			case VALVE_TOTAL:
				spans.add(new CellSpan(rowIndex, valveIdx, 1, cycleSpan));
				break;
			case LINE_TOTAL:
				spans.add(new CellSpan(rowIndex, cycleIdx, 1, totalSpan));
				break;
			case REPORT_TOTAL:
				// The report total spans every column before the water column.
				spans.add(new CellSpan(rowIndex, 0, 1, waterIdx));
				break;
			}
			rowIndex++;
		}

		for (CellSpan span : spans)
			addCellSpan(span);

		if (isTruncated()) {
			int lastRow = getRowCount() - 1;
			addCellSpan(new CellSpan(lastRow, 0, 1, model.getColumns().size()));
		}
	}

	/**
	 * Used when an ILOG report has no cycle details: only PROGRAM merges vertically, and the line
	 * and report totals span up to the duration column.
	 */
	private void addMergedRegionsIlogSummary(ReportModel model) {
		removeAllCellSpans();

		List<CellSpan> spans = Lists.newArrayList();

		for (Column c : model.getColumns()) {
			switch (c.getType()) {
			case PROGRAM:
				spans.addAll(mergeRows(model, c));
				break;
			}
		}

		boolean planned = model.getReport().getParams().getBoolean(Key.planned);
		int cycleIdx = getColumnIndex(model, new Column(ReportColumnType.CYCLE));
		int durIdx = getColumnIndex(model, new Column(planned ? ReportColumnType.DURATION_PLAN : ReportColumnType.DURATION_ACT));

		// Width from the cycle column up to, but not including, the planned or actual duration
		// column.
		int cycleSpan = durIdx - cycleIdx;

		int rowIndex = 0;
		for (int idx = 0; idx < getRowCount(); idx++) {
			Row row = model.getRowList().get(idx);

			switch (row.getType()) {
			case LINE_TOTAL:
				spans.add(new CellSpan(rowIndex, cycleIdx, 1, cycleSpan));
				break;
			case REPORT_TOTAL:
				spans.add(new CellSpan(rowIndex, 0, 1, durIdx));
				break;
			}
			rowIndex++;
		}

		for (CellSpan span : spans)
			addCellSpan(span);

		if (isTruncated()) {
			int lastRow = getRowCount() - 1;
			addCellSpan(new CellSpan(lastRow, 0, 1, model.getColumns().size()));
		}

	}

	/**
	 * Groups consecutive equal cells of the column into vertical spans, excluding the marker row;
	 * single-row runs get no span. Tracing A,A,B,B,B,C gives spans of 2 rows at row 0 and 3 rows
	 * at row 2, with C left alone.
	 */
	private List<CellSpan> mergeRows(ReportModel model, Column column) {
		List<CellSpan> list = Lists.newArrayList();

		Object previous = null;
		int start = -1;
		int stop = -1;

		int index = 0;
		int columnIndex = getColumnIndex(model, column);
		for (int idx = 0; idx < getMergeableRowCount(); idx++) {
			Row row = model.getRowList().get(idx);
			Object current = model.getCell(row, column);

			// A null previous value starts a new run, so a null cell never joins a run with its
			// neighbours.
			if (previous == null) {
				previous = current;
				start = index;

			} else {
				if (previous.equals(current)) {
					stop = index;
				} else {
					// A span is only emitted once stop is set, meaning the run has at least two
					// rows; stop is then reset for the next run.
					if (start != -1 && stop != -1) {
						list.add(new CellSpan(start, columnIndex, stop - start + 1, 1));
						stop = -1;
					}
					previous = current;
					start = index;
				}
			}

			index++;
		}

		// Closes a run that reaches the last mergeable row.
		if (start != -1 && stop != -1)
			list.add(new CellSpan(start, columnIndex, stop - start + 1, 1));

		return list;
	}

	/**
	 * Works like the single-column mergeRows, except that a run also ends when the cells of
	 * baseColumns change, so equal values under different parents stay separate.
	 */
	private List<CellSpan> mergeRows(ReportModel model, Column column, List<Column> baseColumns) {
		List<CellSpan> list = Lists.newArrayList();

		Object previous = null;
		Object previousBase = null;
		int start = -1;
		int stop = -1;

		int index = 0;
		int columnIndex = getColumnIndex(model, column);
		for (int idx = 0; idx < getMergeableRowCount(); idx++) {
			Row row = model.getRowList().get(idx);
			Object current = model.getCell(row, column);
			List<Object> currentBase = model.getCells(row, baseColumns);

			if (previous == null) {
				previous = current;
				previousBase = currentBase;
				start = index;

			} else {
				// The base cells are compared as whole lists with equals.
				if (previous.equals(current) && previousBase.equals(currentBase)) {
					stop = index;
				} else {
					if (start != -1 && stop != -1) {
						list.add(new CellSpan(start, columnIndex, stop - start + 1, 1));
						stop = -1;
					}
					previous = current;
					previousBase = currentBase;
					start = index;
				}
			}

			index++;
		}

		if (start != -1 && stop != -1)
			list.add(new CellSpan(start, columnIndex, stop - start + 1, 1));

		return list;
	}

	/**
	 * Visible rows that may take part in a vertical merge; the marker row of a truncated table is
	 * left out.
	 */
	private int getMergeableRowCount() {
		return isTruncated() ? getRowCount() - 1 : getRowCount();
	}

	/**
	 * Returns the first column in order whose type is DATE, T1 or EVENT_TIMESTAMP.
	 */
	private Column getFirstTimeColumn(ReportModel model) {
		for (Column column : model.getColumns()) {
			if (column.getType().equals(ReportColumnType.DATE) || column.getType().equals(ReportColumnType.T1)
					|| column.getType().equals(ReportColumnType.EVENT_TIMESTAMP))
				return column;
		}
		throw new IllegalArgumentException("could not locate time columns");
	}

	/**
	 * Returns the position of the first model column that equals the given probe, and throws with
	 * the localized type and index if none does.
	 */
	private int getColumnIndex(ReportModel model, Column column) {
		int columnIndex = 0;
		for (Column c : model.getColumns())
			if (c.equals(column))
				return columnIndex;
			else
				columnIndex++;

		throw new IllegalArgumentException(String.format("Failed to find column %s %d", i18n.denum(column.getType()), column.getIndex()));
	}

	/**
	 * Returns the first column of the given type, and throws with no message if there is none.
	 */
	protected Column getColumn(ReportColumnType type) {
		for (Column c : model.getColumns()) {
			if (type.equals(c.getType()))
				return c;
		}
		throw new IllegalArgumentException();
	}
}
