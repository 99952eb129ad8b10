/*
 * Table model for editing one library program as a grid. Each row is a program attribute (water,
 * water-before, EC/pH, and each local or central fertilizer channel), column 0 holds the row
 * titles, and every further column is one valve of the program's sequence, grouped by sequence
 * unit. The constructor must build columns first (which also fills the unit-to-columns map), then
 * rows, then styles, then cell spans, because styles call isCellEditable on both lists and spans
 * need the unit map. Edits go through setValueAt, which writes into the column objects, marks the
 * cell in the changes table, rebuilds styles so changed cells show bold, and flags the program as
 * modified.
 */
package com.evreto.dream.console.views.plan.proglib;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.ValveStateConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.plan.program.PlanningCategory;
import com.evreto.dream.console.views.plan.program.PlanningColumn;
import com.evreto.dream.console.views.plan.program.PlanningRow;
import com.evreto.dream.console.views.plan.program.ProgramAttribute;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class LibraryEditorModel extends DefaultSpanTableModel implements MultiTableModel, ContextSensitiveTableModel,
	StyleModel, ConsoleModel {
    /**
     * Source of the valve sequence for the columns and of the title of column 0; its modification
     * flag is set on every accepted edit.
     */
    private Program program;
    /**
     * One entry per table row; the list index equals the table row and the row number given in
     * buildRows.
     */
    private List<PlanningRow> rows;
    /**
     * Valve columns only: list index i is table column i + 1, because table column 0 is the title
     * column.
     */
    private List<PlanningColumn> columns;
    /**
     * Keyed by table row and table column, title column included; replaced with a new table on
     * every buildStyles.
     */
    private Table<CellStyle> styles;
    /**
     * Marks edited cells by table row and table column; buildStyles draws these cells bold black.
     */
    private Table<Boolean> changes;
    /**
     * Border per column edge kind; looked up in makeColumnStyle, and columns whose edge is NONE
     * get no entry.
     */
    private Map<PlanningColumn.Edge, Border> borders;
    /**
     * Each sequence unit mapped to its own valve columns, so buildCellSpans can work on one unit
     * at a time.
     */
    private Map<SequenceUnit, List<PlanningColumn>> units;
    private CellStyles commonStyles;
    private CellStyle openValveStyle;
    /**
     * Read once when the model is created; while set, isCellEditable returns false for every cell.
     */
    private boolean readOnly = !Context.isOperable();
    private boolean showNames;
    /**
     * Selects the "EnumConverterUs" converter name instead of "EnumConverter" for the mode rows.
     */
    private boolean us;


    public LibraryEditorModel(Program program, Table<Boolean> changes,
	    boolean showNames) {
	this.program = program;
	this.showNames = showNames;
	// A null changes argument gets a fresh empty table, so later code never checks changes for
	// null. A table passed in is kept as is, not copied.
	this.changes = (changes == null) ? new Table<Boolean>() : changes;
	us = Context.isUsaMetrics();
	styles = new Table<CellStyle>();
	commonStyles = Context.getBean(CellStyles.class);
	buildColumns();
	buildRows();
	buildStyles();
	buildCellSpans();
    }

    @Override
    public void activate(boolean activate) {
	// Deactivation empties every list and table and removes all spans, leaving a model with zero
	// rows and one column. The changes table is cleared in place, so a caller that passed it in
	// sees it emptied too.
	if (!activate) {
	    changes.clear();
	    rows.clear();
	    columns.clear();
	    styles.clear();
	    borders.clear();
	    removeAllCellSpans();
	}
    }

    public int getObjectRow(ID oid) {
	return -1;
    }

    public void handleStateUpdate(String topic, Object content) {
    }

    @Override
    public void handleTargetSelection(String topic, ID deviceId) {
    }

    /**
     * Clears the edit marks, then rebuilds styles so the bold highlighting is dropped before the
     * repaint.
     */
    public void resetChanges() {
	changes.clear();
	buildStyles();
	fireTableDataChanged();
    }

    @Override
    public boolean isCellSpanOn() {
	return true;
    }

    @Override
    public int getColumnCount() {
	if (columns == null)
	    return 0;
	// One extra column for the row titles; for example, two units with 3 and 2 valves give 6 table
	// columns.
	return columns.size() + 1;
    }

    @Override
    public int getRowCount() {
	if (rows == null)
	    return 0;
	return rows.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
	// Column 0 shows the row title; other cells ask the valve column for the row's attribute and
	// its channel index.
	if (col == 0) {
	    return rows.get(row).getTitle();
	}
	PlanningRow prow = rows.get(row);
	PlanningColumn pcol = columns.get(col - 1);
	if ((prow != null) && (pcol != null)) {
	    Object object = pcol.getValue(prow.getAttribute(),
		    prow.getAttributeIndex());
	    return object;
	}
	return null;
    }

    @Override
    public void setValueAt(Object o, int row, int col) {
	// A null value or one equal to the current value is ignored, so it neither marks the cell as
	// changed nor flags the program as modified.
	if ((o == null) || (o.equals(getValueAt(row, col))))
	    return;
	PlanningRow prow = rows.get(row);
	PlanningColumn pcol = columns.get(col - 1);
	if ((prow == null) || (pcol == null))
	    return;
	// The topic is set before any of the column writes below.
	FieldNotifier.setTopic(Topics.LIBRARY_CHANGED.name());
	CellSpan span = getCellSpanAt(row, col);
	if (span == null)
	    pcol.setValue(o, prow.getAttribute(), prow.getAttributeIndex());
	else {
	    // a spanned cell writes the value into every column it covers
	    int c = col - 1;
	    // Example: an edit at table column 3 on a span two columns wide starts with c = 2 and
	    // writes list columns 2 and 3, which are table columns 3 and 4.
	    int endColumn = c + span.getColumnSpan();
	    for (; c < endColumn; c++) {
		pcol = columns.get(c);
		pcol.setValue(o, prow.getAttribute(), prow.getAttributeIndex());
	    }
	}
	// Only the edited cell itself is recorded in changes; updateStyles then rebuilds every style
	// from these marks.
	changes.put(row, col, true);
	updateStyles();
	program.setModification(Modification.MODIFIED);
	fireTableDataChanged();
    }

    @Override
    public String getColumnName(int col) {
	// The title column's header shows the program name, and a missing column object shows "?".
	if (col == 0)
	    return program.getName();
	PlanningColumn column = columns.get(col - 1);
	return (column != null) ? column.getTitle() : "?";
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {
	return styles.get(row, col);
    }

    @Override
    public boolean isCellStyleOn() {
	return true;
    }


    /**
     * In JIDE's MultiTableModel, 1 is the header column type and 0 the regular type, so column 0
     * stays a fixed header column.
     */
    public int getColumnType(int col) {
	return (col == 0) ? 1 : 0;
    }

    /**
     * Every column belongs to the same table, index 0.
     */
    public int getTableIndex(int col) {
	return 0;
    }


    /**
     * The cell class depends on the row attribute. Water and dosage rows ask their valve column
     * because the class can differ from valve to valve. Fertilizer rows also pass the channel
     * index and a local (false) or central (true) flag. Scaled EC/pH rows are Integer, and any
     * attribute not listed gives null.
     */
    public Class<?> getCellClassAt(int r, int c) {
	if (c == 0)
	    return String.class;
	PlanningRow row = rows.get(r);
	switch (row.getAttribute()) {
	    case VALVE_STATUS:
		return SequenceValveState.class;
	    case WATER_MODE:
	    case WATER_BEFORE_MODE:
		return Object[].class;
	    case WATER_PLANNED:
	    case WATER_LEFT:
	    case WATER_CALC:
	    case WATER_AFTER: {
		PlanningColumn column = columns.get(c - 1);
		return column.getWaterClass();
	    }
	    case WATER_BEFORE_LOCAL:
	    case WATER_BEFORE_SPECIAL:
	    case WATER_BEFORE_SPECIAL_ADD:
	    case WATER_BEFORE_CENTRAL: {
		PlanningColumn column = columns.get(c - 1);
		return column.getWaterBeforeClass();
	    }
	    case FERT_LOCAL_MODE:
	    case FERT_CENTRAL_MODE:
		return Object[].class;
	    case FERT_LOCAL_PLANNED:
	    case FERT_LOCAL_LEFT: {
		PlanningColumn column = columns.get(c - 1);
		return column.getFertDosageClass(row.getAttributeIndex(), false);
	    }
	    case FERT_CENTRAL_PLANNED:
	    case FERT_CENTRAL_LEFT: {
		PlanningColumn column = columns.get(c - 1);
		return column.getFertDosageClass(row.getAttributeIndex(), true);
	    }
	    case EC_LOCAL_PLANNED:
	    case EC_LOCAL_LAST:
	    case EC_LOCAL_AVERAGE:
	    case EC_CENTRAL_PLANNED:
	    case EC_CENTRAL_LAST:
	    case EC_CENTRAL_AVERAGE:
	    case PH_LOCAL_PLANNED:
	    case PH_LOCAL_LAST:
	    case PH_LOCAL_AVERAGE:
	    case PH_CENTRAL_PLANNED:
	    case PH_CENTRAL_LAST:
	    case PH_CENTRAL_AVERAGE:
		return Float.class;
	    case EC_LOCAL_SCALED:
	    case EC_CENTRAL_SCALED:
	    case PH_LOCAL_SCALED:
	    case PH_CENTRAL_SCALED:
		return Integer.class;
	    default:
		return null;
	}
    }

    /**
     * Mirrors getCellClassAt. Mode rows get a new ConverterContext whose user object is the array
     * of allowed modes for that cell. c - 1 is passed because getPossibleValues works on list
     * indexes, not table columns.
     */
    public ConverterContext getConverterContextAt(int r, int c) {
	if (c == 0)
	    return null;
	PlanningRow row = rows.get(r);
	switch (row.getAttribute()) {
	    case VALVE_STATUS:
		return ValveStateConverter.CONTEXT;
	    case WATER_MODE:
	    case WATER_BEFORE_MODE:
	    case FERT_LOCAL_MODE:
	    case FERT_CENTRAL_MODE:
		return new ConverterContext((us) ? "EnumConverterUs" : "EnumConverter",
			getPossibleValues(r, c - 1));
	    case WATER_PLANNED:
	    case WATER_LEFT:
	    case WATER_CALC:
	    case WATER_AFTER: {
		PlanningColumn column = columns.get(c - 1);
		return column.getWaterConverter();
	    }
	    case WATER_BEFORE_LOCAL:
	    case WATER_BEFORE_SPECIAL:
	    case WATER_BEFORE_SPECIAL_ADD:
	    case WATER_BEFORE_CENTRAL: {
		PlanningColumn column = columns.get(c - 1);
		return column.getWaterBeforeConverter();
	    }
	    case FERT_LOCAL_PLANNED:
	    case FERT_LOCAL_LEFT: {
		PlanningColumn column = columns.get(c - 1);
		return column.getFertDosageConverter(row.getAttributeIndex(),
			false);
	    }
	    case FERT_CENTRAL_PLANNED:
	    case FERT_CENTRAL_LEFT: {
		PlanningColumn column = columns.get(c - 1);
		return column.getFertDosageConverter(row.getAttributeIndex(),
			true);
	    }

	    case EC_LOCAL_PLANNED:
	    case EC_LOCAL_LAST:
	    case EC_LOCAL_AVERAGE:
	    case EC_CENTRAL_PLANNED:
	    case EC_CENTRAL_LAST:
	    case EC_CENTRAL_AVERAGE:
	    case PH_LOCAL_PLANNED:
	    case PH_LOCAL_LAST:
	    case PH_LOCAL_AVERAGE:
	    case PH_CENTRAL_PLANNED:
	    case PH_CENTRAL_LAST:
	    case PH_CENTRAL_AVERAGE:
		return FloatConverter.CONTEXT;
	    default:
		return null;
	}
    }

    /**
     * Only mode, water, water-before and fertilizer rows get a custom editor; EC/pH, valve status
     * and others fall back to the default editor by returning null.
     */
    public EditorContext getEditorContextAt(int r, int c) {
	if (c == 0)
	    return null;
	PlanningRow row = rows.get(r);
	switch (row.getAttribute()) {
	    case WATER_MODE:
	    case WATER_BEFORE_MODE:
	    case FERT_LOCAL_MODE:
	    case FERT_CENTRAL_MODE:
		return EnumsEditorContext.CONTEXT;
	    case WATER_PLANNED:
	    case WATER_LEFT:
	    case WATER_CALC:
	    case WATER_AFTER: {
		PlanningColumn column = columns.get(c - 1);
		return column.getWaterEditor();
	    }
	    case WATER_BEFORE_LOCAL:
	    case WATER_BEFORE_SPECIAL:
	    case WATER_BEFORE_SPECIAL_ADD:
	    case WATER_BEFORE_CENTRAL: {
		PlanningColumn column = columns.get(c - 1);
		return column.getWaterBeforeEditor();
	    }
	    case FERT_LOCAL_PLANNED:
	    case FERT_LOCAL_LEFT: {
		PlanningColumn column = columns.get(c - 1);
		return column.getFertDosageEditor(row.getAttributeIndex(), false);
	    }
	    case FERT_CENTRAL_PLANNED:
	    case FERT_CENTRAL_LEFT: {
		PlanningColumn column = columns.get(c - 1);
		return column.getFertDosageEditor(row.getAttributeIndex(), true);
	    }

	    default:
		return null;
	}
    }

    /**
     * c is a list index into columns, not a table column. The allowed modes come from the valve
     * column, and fertilizer modes are per channel and per local or central side.
     */
    private Object[] getPossibleValues(int r, int c) {
	PlanningRow row = rows.get(r);
	switch (row.getAttribute()) {
	    case WATER_MODE:
		return columns.get(c).getValveDosageModes();
	    case WATER_BEFORE_MODE:
		return columns.get(c).getBeforeDosageModes();
	    case FERT_LOCAL_MODE:
		return columns.get(c).getFertDosageModes(row.getAttributeIndex(),
			false);
	    case FERT_CENTRAL_MODE:
		return columns.get(c).getFertDosageModes(row.getAttributeIndex(),
			true);
	    default:
		return null;
	}
    }

    @Override
    public boolean isCellEditable(int r, int c) {
	// The title column is never editable; other cells need both the row and the column to allow
	// editing.
	if ((c == 0) || readOnly)
	    return false;
	PlanningRow row = rows.get(r);
	PlanningColumn column = columns.get(c - 1);
	return row.isEditable()
		&& column.isEditable(row.getAttribute(), row.getAttributeIndex());
    }


    /**
     * Rows are added in a fixed order and numbered consecutively. Example: start-together enabled,
     * no special-water options, two local fertilizers, no central ones and no EC/pH units give 13
     * rows: four water rows, WATER_BEFORE_MODE, WATER_BEFORE_LOCAL, WATER_AFTER, then mode,
     * planned and left for channels 0 and 1.
     */
    private void buildRows() {
	int nofls, nofcs;
	int currentRow = 0;
	rows = Lists.newArrayList();
	nofls = Helper.getMaxNumberOfProgramFerts(program, false);
	nofcs = Helper.getMaxNumberOfProgramFerts(program, true);
	boolean ecphLocal = Helper.hasEcphUnit(program, false);
	boolean ecphCentral = Helper.hasEcphUnit(program, true);
	boolean startTogetherEnabled = Helper.isOptionEnabled(IDD.DREAM_TOGETHER);
	boolean specialBeforeEnabled = Helper.isOptionEnabled(IDD.DREAM_SPECIAL_WATER);
	boolean specialBeforeAddEnabled = Helper.isOptionEnabled(IDD.DREAM_SPECIAL_WATER_ADD);
	rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_MODE));
	rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_PLANNED));
 	rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_LEFT));
 	rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_CALC));

 	// The before-mode row appears only with the start-together option, and only when there is
 	// special water or at least one fertilizer to dose.
 	if (startTogetherEnabled && (specialBeforeEnabled || (nofls > 0) || (nofcs > 0))) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_MODE));
 	}

 	if (nofls > 0) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_LOCAL));
 	}

 	if ((nofls > 0) && specialBeforeEnabled) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_SPECIAL));
 	}

 	// The additional special-water row needs at least two local fertilizer channels besides its
 	// option.
 	if ((nofls > 1) && specialBeforeAddEnabled) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_SPECIAL_ADD));
 	}

 	if (nofcs > 0) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_CENTRAL));
 	}

 	if ((nofls > 0) || (nofcs > 0)) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_AFTER));
 	}

 	if (ecphLocal) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_LOCAL_PLANNED));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_LOCAL_LAST));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_LOCAL_AVERAGE));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_LOCAL_SCALED));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_LOCAL_PLANNED));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_LOCAL_LAST));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_LOCAL_AVERAGE));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_LOCAL_SCALED));
 	}

 	// Three rows per local channel, each carrying its channel index i for the column getters.
 	for (int i = 0; i < nofls; i++) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_LOCAL_MODE, i));
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_LOCAL_PLANNED, i));
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_LOCAL_LEFT, i));
 	}

 	if (ecphCentral) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_CENTRAL_PLANNED));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_CENTRAL_LAST));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_CENTRAL_AVERAGE));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.EC_CENTRAL_SCALED));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_CENTRAL_PLANNED));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_CENTRAL_LAST));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_CENTRAL_AVERAGE));
 	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.PH_CENTRAL_SCALED));
 	}

 	for (int i = 0; i < nofcs; i++) {
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_CENTRAL_MODE, i));
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_CENTRAL_PLANNED, i));
	    rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_CENTRAL_LEFT, i));
 	}
    }

    /**
     * Column numbers start at 1 so they match table column indexes. Valves keep sequence order,
     * unit after unit.
     */
    private void buildColumns() {
	int currentColumn = 1;
	columns = Lists.newArrayList();
	units = Maps.newHashMap();
	List<SequenceUnit> sequence = program.getSequence();
	for (SequenceUnit unit : sequence) {
	    List<PlanningColumn> sequenceColumns = Lists.newArrayList();
	    for (SequenceValve svalve : unit.getValves()) {
		sequenceColumns.add(new PlanningColumn(currentColumn++, program,
			unit, svalve, showNames));
	    }
	    columns.addAll(sequenceColumns);
	    units.put(unit, sequenceColumns);
	}
    }

    public void updateStyles() {
	buildStyles();
	fireTableDataChanged();
    }

    /**
     * Clones the row category's style so the shared common style is never changed. Editability is
     * checked with the row's and column's table numbers. The column customizes the style after the
     * editable defaults, and the edge border, if any, is applied last.
     */
    private CellStyle makeColumnStyle(CellStyle parentStyle,
	    PlanningRow row, PlanningColumn column) {
	boolean editable = isCellEditable(row.getRowNumber(),
		column.getColumnNumber());
	CellStyle style = commonStyles.cloneStyle(parentStyle);
	style.setSelectionBackground((editable) ? Color.pink : Color.lightGray);
	if (!editable) {
	    style.setFontStyle(Font.ITALIC);
	    style.setForeground(Color.GRAY);
	}
	column.customizeCellStyle(row, style);
	if (column.getEdge() == PlanningColumn.Edge.NONE)
	    return style;
	style.setBorder(borders.get(column.getEdge()));
	return style;
    }

    /**
     * Recreates the styles and borders from scratch, so it can run again after edits or
     * resetChanges without leftovers.
     */
    private void buildStyles() {
	CellStyle header1Style, rowStyle, columnStyle;
	int nofRows, nofCols;
	styles.clear();
	styles = new Table<CellStyle>();
	borders = new HashMap<PlanningColumn.Edge, Border>();
	borders.put(PlanningColumn.Edge.LEFT, new MatteBorder(0, 1, 0, 0, Color.GRAY));
	borders.put(PlanningColumn.Edge.RIGHT, new MatteBorder(0, 0, 0, 1, Color.GRAY));
	borders.put(PlanningColumn.Edge.BOTH, new MatteBorder(0, 1, 0, 1, Color.GRAY));
	openValveStyle = commonStyles.getStyle(PlanningCategory.STATUS);
	openValveStyle = commonStyles.cloneStyle(openValveStyle);
	openValveStyle.setFontStyle(Font.BOLD | Font.ITALIC);
	openValveStyle.setForeground(Color.DARK_GRAY);
	nofCols = columns.size();
	nofRows = rows.size();
	for (int row = 0; row < nofRows; row++) {
	    // The row category picks the base style for both the title cell and every valve cell in
	    // that row.
	    rowStyle = commonStyles.getStyle(rows.get(row).getCategory());
	    header1Style = commonStyles.cloneStyle(rowStyle);
	    header1Style.setHorizontalAlignment(SwingConstants.LEFT);
	    if (!rows.get(row).isEditable()) {
		header1Style.setForeground(Color.GRAY);
		header1Style.setFontStyle(Font.ITALIC);
	    }
	    styles.put(row, 0, header1Style);

	    for (int col = 0; col < nofCols; col++) {
		PlanningColumn column = columns.get(col);
		columnStyle = makeColumnStyle(rowStyle, rows.get(row), column);
		// changes is keyed by table column, hence col + 1. The bold black here overrides the grey
		// italic set for non-editable cells.
		if (changes.hasValue(row, col + 1)) {
		    columnStyle.setForeground(Color.BLACK);
		    columnStyle.setFontStyle(Font.BOLD);
		}
		styles.put(row, col + 1, columnStyle);
	    }
	}
    }

    /**
     * Spans are requested unit by unit, passing each row only that unit's columns; it relies on
     * units built by buildColumns and on rows from buildRows.
     */
    private void buildCellSpans() {
	List<SequenceUnit> sequence = program.getSequence();
	for (SequenceUnit unit : sequence) {
	    List<PlanningColumn> unitColumns = units.get(unit);
	    for (PlanningRow row : rows) {
		List<CellSpan> spans = row.createSpans(unitColumns);
		for (CellSpan span : spans) {
		    addCellSpan(span);
		}
	    }
	}
    }


    public PlanningRow getPlanningRow(int row) {
	// Out-of-range indexes return null instead of throwing.
	if ((row < 0) || (row >= rows.size()))
	    return null;
	return rows.get(row);
    }

    /**
     * col is a list index, that is, the table column minus 1.
     */
    public PlanningColumn getPlanningColumn(int col) {
	if ((col < 0) || (col >= columns.size()))
	    return null;
	return columns.get(col);
    }

    /**
     * Returns the live table used for highlighting, not a copy.
     */
    public Table<Boolean> getChanges() {
	return changes;
    }

    public Program getProgram() {
	return program;
    }

    /**
     * Only updates the columns; this method fires no table event.
     */
    public void setShowNames(boolean showNames) {
	this.showNames = showNames;
	for (PlanningColumn column : columns)
	    column.setShowNames(showNames);
    }
}
