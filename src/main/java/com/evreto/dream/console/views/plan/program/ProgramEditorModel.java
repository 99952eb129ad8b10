/*
 * Presents a program as an editable grid whose rows are the attributes shown for the program and
 * whose columns are its sequence valves, with table column 0 holding the row titles. The
 * constructor builds columns, then rows, then the style cache and cell spans, and finally
 * subscribes to the event bus. Edits enter through setValueAt or useFertset and write into the
 * program's sequence valves. Each edit marks the cell in the changes table and rebuilds the
 * styles, except urgent rows of an existing program, which are saved at once through
 * SaveFieldsAction. Table column c always maps to columns.get(c - 1).
 */
package com.evreto.dream.console.views.plan.program;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.ValveStateConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ProgramEditorModel extends DefaultSpanTableModel implements MultiTableModel,
		ContextSensitiveTableModel, StyleModel, ConsoleModel {
	private Logger log = Logger.getLogger(getClass());

	private Localizer i18n = Context.getBean(Localizer.class);

	private Program program;

	/**
	 * Rows in display order; buildRows numbers each row as it is added, so a row's number always
	 * equals its index here.
	 */
	private List<PlanningRow> rows;

	/**
	 * Valve columns in sequence order; each column's number is its list index plus one, because
	 * table column 0 shows the row titles.
	 */
	private List<PlanningColumn> columns;

	/**
	 * Cached style for every (row, table column) pair, including column 0; buildStyles fills it
	 * and getCellStyleAt only reads it.
	 */
	private Table<CellStyle> styles = new Table<CellStyle>();

	/**
	 * Marks cells edited since the last reset, keyed by row and table column; makeColumnStyle
	 * draws marked cells bold black. The table passed to the constructor is kept as given, so the
	 * caller sees the same marks.
	 */
	private Table<Boolean> changes;

	/**
	 * Border per column edge; Edge.NONE has no entry, and makeColumnStyle returns before looking
	 * it up.
	 */
	private Map<PlanningColumn.Edge, Border> borders = new HashMap<PlanningColumn.Edge, Border>();

	/**
	 * Columns created for each sequence unit, used by buildCellSpans so that no span crosses from
	 * one unit into the next.
	 */
	private Map<SequenceUnit, List<PlanningColumn>> units;

	private CellStyles commonStyles = Context.getBean(CellStyles.class);

	private CellStyle openValveStyle;

	/**
	 * Computed once, when the model is created, and read by isCellEditable for every cell.
	 */
	private boolean readOnly = !Context.isOperable();

	private boolean showNames;

	/**
	 * Selects the US variant of the enum converter for mode cells.
	 */
	private boolean us;

	/**
	 * Time stamp of the last state event handled, used to drop repeated events.
	 */
	private long lastUpdateTime;

	public ProgramEditorModel(Program program, Table<Boolean> changes, boolean showNames) {
		this.program = program;
		this.showNames = showNames;
		// A null changes table is replaced by an empty one, so later code never checks changes for
		// null.
		this.changes = changes == null ? new Table<Boolean>() : changes;
		us = Context.isUsaMetrics();

		borders.put(PlanningColumn.Edge.LEFT, new MatteBorder(0, 1, 0, 0, Color.GRAY));
		borders.put(PlanningColumn.Edge.RIGHT, new MatteBorder(0, 0, 0, 1, Color.GRAY));
		borders.put(PlanningColumn.Edge.BOTH, new MatteBorder(0, 1, 0, 1, Color.GRAY));

		openValveStyle = commonStyles.getStyle(PlanningCategory.STATUS);
		// The shared STATUS style is cloned before its font and colour are changed, so other users
		// of CellStyles keep the original.
		openValveStyle = commonStyles.cloneStyle(openValveStyle);
		openValveStyle.setFontStyle(Font.BOLD | Font.ITALIC);
		openValveStyle.setForeground(Color.DARK_GRAY);

		// Order matters: buildStyles needs both rows and columns, and buildCellSpans needs the
		// units map filled by buildColumns.
		buildColumns();
		buildRows();

		buildStyles();
		buildCellSpans();

		activate(true);
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
			changes.clear();
			rows.clear();
			columns.clear();
			styles.clear();
			borders.clear();
			removeAllCellSpans();
		}
	}

	@Override
	public int getObjectRow(ID oid) {
		// Returns -1 for every id, so no row is tied to an object.
		return -1;
	}

	/**
	 * Clears the edit marks and rebuilds all styles so bold cells return to normal, then repaints
	 * the whole table.
	 */
	public void resetChanges() {
		changes.clear();
		buildStyles();
		fireTableDataChanged();
	}

	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id) {
		// CHANGE_TARGET always resets; IMAGE_RELOADED resets only when the reloaded image belongs
		// to the current target.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
			return;
		}

		resetChanges();
	}

	@Override
	@EventTopicSubscriber(topic = "SEQUENCE_STATES")
	public void handleStateUpdate(String topic, Object o) {
		// Only StateUpdateEvents about this program, coming from its own device, go further.
		if (!(o instanceof StateUpdateEvent) || program == null) {
			return;
		}

		StateUpdateEvent event = (StateUpdateEvent) o;
		if (!event.isFrom(program.getDeviceID())) {
			return;
		}

		if (!program.getId().equals(event.getObjectID())) {
			return;
		}

		// skip repeated events with the same time stamp, unless it is a full refresh (field 100)
		if (lastUpdateTime == event.getTime() && event.getFieldIndex() != 100) {
			return;
		}

		if (event.getFieldIndex() == 100) {
			buildStyles();
		}

		fireTableDataChanged();
		// Stored only after the repaint, so an event that was filtered out never changes the
		// stamp.
		lastUpdateTime = event.getTime();
	}

	@Override
	public boolean isCellSpanOn() {
		return true;
	}

	@Override
	public int getColumnCount() {
		if (columns == null) {
			return 0;
		}

		// One extra column for the titles; for example, units with 3 and 2 valves give 5 columns,
		// so 6 table columns.
		return columns.size() + 1;
	}

	@Override
	public int getRowCount() {
		if (rows == null) {
			return 0;
		}

		return rows.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return rows.get(row).getTitle();
		}

		PlanningRow prow = rows.get(row);
		PlanningColumn pcol = columns.get(col - 1);

		if (prow == null || pcol == null) {
			return null;
		}

		// The column resolves the value from the row's attribute and, for fertilizer rows, the
		// row's fertilizer index.
		return pcol.getValue(prow.getAttribute(), prow.getAttributeIndex());
	}

	protected void setUrgentValueAt(PlanningRow prow, PlanningColumn pcol, Object value) {
		Set<ImageField> fields = Sets.newHashSet();
		CellSpan span = getCellSpanAt(prow.getRowNumber(), pcol.getColumnNumber());
		// The topic is cleared for urgent writes, unlike normal edits, which set PROGRAM_CHANGED.
		FieldNotifier.setTopic(null);

		// getCellSpanAt returns null when the cell is not part of a span, so only that column is
		// written.
		if (span == null) { // single cell
			ImageField field = pcol.setUrgentValue(prow.getAttribute(), prow.getAttributeIndex(),
					value);
			if (field != null) {
				fields.add(field);
				log.info(String.format("urgent field %s (%s) changed in %s", field.toIddFormat(),
						i18n.getFieldName(field), Context.getDeviceName()));
			}
		} else {
			// Converts the table column to a list index; a span at table column 4 with column span
			// 3 writes list entries 3 to 5.
			int startColumn = pcol.getColumnNumber() - 1;
			int endColumn = startColumn + span.getColumnSpan();

			for (int c = startColumn; c < endColumn; c++) {
				pcol = columns.get(c);
				ImageField field = pcol.setUrgentValue(prow.getAttribute(),
						prow.getAttributeIndex(), value);
				if (field != null) {
					fields.add(field);
					log.info(String.format("urgent field %s (%s) changed in %s",
							field.toIddFormat(), i18n.getFieldName(field),
							Context.getDeviceName()));
				}
			}
		}

		// Fields are gathered in a set so each is saved once, and nothing is saved when no column
		// reported a field. Urgent writes never touch the changes table or the program's
		// modification flag.
		if (!fields.isEmpty()) {
			new SaveFieldsAction(fields, null).execute();
		}
	}

	@Override
	public void setValueAt(Object o, int row, int col) {
		// Skips null, unchanged values and a Float NaN; Float.equals treats NaN as equal to
		// itself, so that check works.
		if (o == null || o.equals(getValueAt(row, col)) || o.equals(Float.NaN)) {
			return;
		}

		if (!isCellEditable(row, col)) {
			return;
		}

		PlanningRow prow = rows.get(row);
		PlanningColumn pcol = columns.get(col - 1);

		if (prow == null || pcol == null) {
			return;
		}

		// Urgent rows of a program that already exists are saved directly instead of being marked
		// as pending changes.
		if (prow.isUrgent() && !program.isNew()) {
			setUrgentValueAt(prow, pcol, o);
			fireTableDataChanged();
			return;
		}

		// The topic is set before the column setters run, so their field notifications go out
		// under PROGRAM_CHANGED.
		FieldNotifier.setTopic(Topics.PROGRAM_CHANGED.name());
		CellSpan span = getCellSpanAt(row, col);

		if (span == null) { // single cell
			pcol.setValue(o, prow.getAttribute(), prow.getAttributeIndex());
		} else {
			// Writes the same value to every column the span covers, starting at the edited
			// column.
			int startColumn = col - 1;
			int endColumn = startColumn + span.getColumnSpan();

			for (int c = startColumn; c < endColumn; c++) {
				pcol = columns.get(c);
				pcol.setValue(o, prow.getAttribute(), prow.getAttributeIndex());
			}
		}

		// Only the edited cell is marked, even when the span covers several columns.
		changes.put(row, col, true);
		program.setModification(Modification.MODIFIED);
		// Rebuilds every style, not just this cell's, and fires a full data change.
		updateStyles();
	}

	/**
	 * A null set turns fertilizer-set use off. The row's category decides between central and
	 * local fertilization, and a spanned cell applies the choice to every valve in the span. The
	 * changes table is not marked.
	 */
	public void useFertset(PlanningRow prow, PlanningColumn pcol, FertilizerSet fset) {
		log.info(String.format("%s fert set for %s", fset != null ? "using" : "not using",
				program.getName()));
		FieldNotifier.setTopic(Topics.PROGRAM_CHANGED.name());

		boolean central = prow.getCategory() == PlanningCategory.CENTRAL_FERTILIZATION;
		CellSpan span = getCellSpanAt(prow.getRowNumber(), pcol.getColumnNumber());

		if (span == null) { // single cell
			SequenceValve svalve = pcol.getSvalve();
			svalve.useFertSet(fset, central);
		} else {
			int startColumn = pcol.getColumnNumber() - 1;
			int endColumn = startColumn + span.getColumnSpan();

			for (int c = startColumn; c < endColumn; c++) {
				// getPlanningColumn takes a list index, which the loop already uses.
				SequenceValve svalve = getPlanningColumn(c).getSvalve();
				svalve.useFertSet(fset, central);
			}
		}

		updateStyles();
	}

	@Override
	public String getColumnName(int col) {
		if (col == 0) {
			// The title column's header shows the program name.
			return program.getName();
		}

		PlanningColumn column = columns.get(col - 1);
		return column != null ? column.getTitle() : "?";
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return styles.get(row, col);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	@Override
	public int getColumnType(int col) {
		// Column 0 is reported with type 1, which MultiTableModel treats as a header column; all
		// valve columns are type 0 and belong to table 0.
		return col == 0 ? 1 : 0;
	}

	@Override
	public int getTableIndex(int col) {
		return 0;
	}

	@Override
	public Class<?> getCellClassAt(int r, int c) {
		if (c == 0) {
			return String.class;
		}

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
		case EC_LOCAL_SCALED:
		case EC_CENTRAL_PLANNED:
		case EC_CENTRAL_LAST:
		case EC_CENTRAL_AVERAGE:
		case EC_CENTRAL_SCALED:
		case PH_LOCAL_PLANNED:
		case PH_LOCAL_LAST:
		case PH_LOCAL_AVERAGE:
		case PH_LOCAL_SCALED:
		case PH_CENTRAL_PLANNED:
		case PH_CENTRAL_LAST:
		case PH_CENTRAL_AVERAGE:
		case PH_CENTRAL_SCALED:
			return Float.class;
		}

		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int r, int c) {
		if (c == 0) {
			return null;
		}

		PlanningRow row = rows.get(r);

		switch (row.getAttribute()) {
		case VALVE_STATUS:
			return ValveStateConverter.CONTEXT;

		case WATER_MODE:
		case WATER_BEFORE_MODE:
		case FERT_LOCAL_MODE:
		case FERT_CENTRAL_MODE:
			// A new context is built on each call and carries the allowed modes of this exact
			// cell; getPossibleValues takes a list index, hence c - 1.
			return new ConverterContext(us ? "EnumConverterUs" : "EnumConverter",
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
			return column.getFertDosageConverter(row.getAttributeIndex(), false);
		}

		case FERT_CENTRAL_PLANNED:
		case FERT_CENTRAL_LEFT: {
			PlanningColumn column = columns.get(c - 1);
			return column.getFertDosageConverter(row.getAttributeIndex(), true);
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
			// The SCALED EC and pH rows are not listed, so they get a null converter even though
			// getCellClassAt gives them Float.
			return FloatConverter.CONTEXT;
		}

		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int r, int c) {
		if (c == 0) {
			return null;
		}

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
		}

		return null;
	}

	/**
	 * Here c is already a list index, not a table column.
	 */
	private Object[] getPossibleValues(int r, int c) {
		PlanningRow row = rows.get(r);
		PlanningColumn col = columns.get(c);

		switch (row.getAttribute()) {
		case WATER_MODE:
			return col.getValveDosageModes();

		case WATER_BEFORE_MODE:
			return col.getBeforeDosageModes();

		case FERT_LOCAL_MODE:
			return col.getFertDosageModes(row.getAttributeIndex(), false);

		case FERT_CENTRAL_MODE:
			return col.getFertDosageModes(row.getAttributeIndex(), true);
		}

		return null;
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		// The title column and a read-only console are never editable; otherwise both the row and
		// the column must allow the attribute.
		if (c == 0 || readOnly) {
			return false;
		}

		PlanningRow row = rows.get(r);
		PlanningColumn column = columns.get(c - 1);

		return row.isEditable() && column.isEditable(row.getAttribute(), row.getAttributeIndex());
	}

	/**
	 * Rows are added in a fixed order and only when the program or the enabled options need them.
	 * Example: 2 local fertilizers, no central ones, a local EC/pH unit and all three options on
	 * give 11 water and valve rows, 8 EC/pH rows and 6 fertilizer rows, 25 in all.
	 */
	private void buildRows() {
		int currentRow = 0;
		rows = Lists.newArrayList();
		int nofLocalFerts = Helper.getMaxNumberOfProgramFerts(program, false);
		int nofCentralFerts = Helper.getMaxNumberOfProgramFerts(program, true);
		boolean ecphLocal = Helper.hasEcphUnit(program, false);
		boolean ecphCentral = Helper.hasEcphUnit(program, true);
		boolean workTogetherEnabled = Helper.isOptionEnabled(IDD.DREAM_TOGETHER); // ENABLE_WORK_TOGETHER
		boolean specialBeforeEnabled = Helper.isOptionEnabled(IDD.DREAM_SPECIAL_WATER); // ENABLE_SPECIAL_BEFORE
		boolean specialBeforeAddEnabled = Helper.isOptionEnabled(IDD.DREAM_SPECIAL_WATER_ADD); // ENABLE_SPECIAL_BEFORE_ADD

		rows.add(new PlanningRow(currentRow++, ProgramAttribute.VALVE_STATUS));
		rows.add(new PlanningRow(currentRow++, ProgramAttribute.VALVE_FLOW));

		rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_MODE));
		rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_PLANNED));
		rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_LEFT));
		rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_CALC));

		// The before-water mode row needs work-together mode and something to come before: special
		// water or any fertilizer.
		if (workTogetherEnabled && (specialBeforeEnabled || nofLocalFerts > 0 || nofCentralFerts > 0)) {
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_MODE));
		}
		if (nofLocalFerts > 0) {
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_LOCAL));
		}
		if (nofLocalFerts > 0 && specialBeforeEnabled) {
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_SPECIAL));
		}
		// The special-add row needs at least two local fertilizers.
		if (nofLocalFerts > 1 && specialBeforeAddEnabled) {
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_SPECIAL_ADD));
		}
		if (nofCentralFerts > 0) {
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.WATER_BEFORE_CENTRAL));
		}
		if (nofLocalFerts > 0 || nofCentralFerts > 0) {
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
		// Each fertilizer gets mode, planned and left rows, all carrying the fertilizer's index.
		for (int i = 0; i < nofLocalFerts; i++) {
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
		for (int i = 0; i < nofCentralFerts; i++) {
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_CENTRAL_MODE, i));
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_CENTRAL_PLANNED, i));
			rows.add(new PlanningRow(currentRow++, ProgramAttribute.FERT_CENTRAL_LEFT, i));
		}
	}

	private void buildColumns() {
		// Numbering starts at 1 to leave table column 0 for the titles.
		int currentColumn = 1;
		columns = Lists.newArrayList();
		List<PlanningColumn> sequenceColumns;
		units = Maps.newHashMap();
		List<SequenceUnit> sequence = program.getSequence();

		for (SequenceUnit unit : sequence) {
			sequenceColumns = Lists.newArrayList();
			for (SequenceValve svalve : unit.getValves()) {
				sequenceColumns.add(new PlanningColumn(currentColumn++, program, unit, svalve,
						showNames));
			}

			columns.addAll(sequenceColumns);
			units.put(unit, sequenceColumns);
		}
	}

	/**
	 * Recomputes one cell's style and repaints only that cell; col is a table column and must be
	 * at least 1.
	 */
	public void updateStyles(int row, int col) {
		CellStyle rowStyle = commonStyles.getStyle(rows.get(row).getCategory());
		PlanningColumn column = columns.get(col - 1);
		CellStyle columnStyle = makeColumnStyle(rowStyle, rows.get(row), column);
		styles.put(row, col, columnStyle);
		fireTableCellUpdated(row, col);
	}

	public void updateStyles() {
		buildStyles();
		fireTableDataChanged();
	}

	private void buildStyles() {
		// The cache is emptied first, so cells that no longer exist keep no style.
		styles.clear();
		int nofCols = columns.size();
		int nofRows = rows.size();

		for (int row = 0; row < nofRows; row++) {
			CellStyle rowStyle = commonStyles.getStyle(rows.get(row).getCategory());
			// The title cell gets a left-aligned clone of the row's category style, so the shared
			// style is not changed.
			CellStyle header1Style = commonStyles.cloneStyle(rowStyle);
			header1Style.setHorizontalAlignment(SwingConstants.LEFT);

			if (!rows.get(row).isEditable()) {
				header1Style.setForeground(Color.GRAY);
				header1Style.setFontStyle(Font.ITALIC);
			}
			styles.put(row, 0, header1Style);

			for (int col = 0; col < nofCols; col++) {
				PlanningColumn column = columns.get(col);
				CellStyle columnStyle = makeColumnStyle(rowStyle, rows.get(row), column);
				styles.put(row, col + 1, columnStyle);
			}
		}
	}

	private CellStyle makeColumnStyle(CellStyle parentStyle, PlanningRow row, PlanningColumn column) {
		// Editability and change marks are looked up by row number and table column.
		boolean editable = isCellEditable(row.getRowNumber(), column.getColumnNumber());

		CellStyle style = commonStyles.cloneStyle(parentStyle);
		style.setSelectionBackground(editable ? Color.pink : Color.lightGray);

		if (!editable) {
			style.setFontStyle(Font.ITALIC);
			style.setForeground(Color.GRAY);
		}

		// Applied after the non-editable styling, so an edited cell always shows bold black.
		if (changes.hasValue(row.getRowNumber(), column.getColumnNumber())) {
			style.setForeground(Color.BLACK);
			style.setFontStyle(Font.BOLD);
		}

		// The column adjusts the style last, before the border is chosen from the column's edge.
		column.customizeCellStyle(row, style);
		if (column.getEdge() == PlanningColumn.Edge.NONE) {
			return style;
		}

		style.setBorder(borders.get(column.getEdge()));
		return style;
	}

	private void buildCellSpans() {
		// Spans are built one unit at a time from that unit's own columns, relying on the same
		// unit objects that buildColumns used as keys.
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
		// Returns null outside the row range instead of throwing.
		if (row < 0 || row >= rows.size()) {
			return null;
		}

		return rows.get(row);
	}

	/**
	 * Takes a list index, table column minus one, and returns null when it is out of range.
	 */
	public PlanningColumn getPlanningColumn(int col) {
		if (col < 0 || col >= columns.size()) {
			return null;
		}

		return columns.get(col);
	}

	public Table<Boolean> getChanges() {
		// Returns the live table, not a copy.
		return changes;
	}

	public Program getProgram() {
		return program;
	}

	/**
	 * Updates every column but fires no table event; the caller must repaint.
	 */
	public void setShowNames(boolean showNames) {
		this.showNames = showNames;

		for (PlanningColumn column : columns) {
			column.setShowNames(showNames);
		}
	}

	/**
	 * Returns the first row with the attribute, which for fertilizer attributes is the one with
	 * index 0, or null when that row was not built.
	 */
	public PlanningRow findRow(ProgramAttribute attr) {
		for (PlanningRow row : rows) {
			if (row.getAttribute().equals(attr)) {
				return row;
			}
		}

		return null;
	}
}
