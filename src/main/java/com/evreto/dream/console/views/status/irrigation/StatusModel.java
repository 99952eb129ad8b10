/*
 * Builds a read-only JIDE span table of the programs that are irrigating on each online selectable
 * target, with one row per program or one row per valve of its current start-together unit.
 * activate(true) subscribes to the event bus, builds the columns and then rebuilds the rows;
 * columns must come first because spanFertRows reads column positions. rebuild() clears the rows,
 * spans and program row ranges, then walks targets and programs, merging target, program and
 * fertilizer cells across valve rows. Values, styles, tooltips and selected objects come from the
 * StatusColumn at that index applied to the StatusRow. Program state events either rebuild the
 * table or just refresh its values.
 */
package com.evreto.dream.console.views.status.irrigation;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.TooltippedTableModel;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

public class StatusModel extends DefaultSpanTableModel implements ConsoleModel, TooltippedTableModel, StyleModel {

	/**
	 * The order is fixed by buildColumns, and a column's index is its position in this list, which
	 * getColumnNumber and the cell spans rely on.
	 */
	private List<StatusColumn> columns = Lists.newArrayList();
	
	private List<StatusRow> rows = Lists.newArrayList();
	
	/**
	 * Maps a program id to the inclusive first and last row it occupies; filled only by rebuild.
	 */
	private Map<ID, Pair<Integer, Integer>> prows = Maps.newHashMap();

	// Matches field signatures of a program's current sequence unit
	private String UNIT_REGEX = String.format("(%d:[0-9]?[0-9]?)\\.%d", IDD.CONTAINER_PROGRAM, IDD.PROGRAM_CURRENT_UNIT);
	
	/**
	 * Event time of the last rebuild or refresh, so that several events with the same time cause
	 * one refresh.
	 */
	private long lastUpdateTime;

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			buildColumns();
			rebuild();
		} else {
			// Errors while unsubscribing are ignored so that deactivation cannot throw.
			try {AnnotationProcessor.unprocess(this);} catch (Exception ex) {}
		}
	}


	@Override
	public int getObjectRow(ID oid) {
		// Rows are not looked up by object here, so the result is always -1.
		return -1;
	}

	@Override
	public void handleTargetSelection(String dummy, ID deviceID) {
	}
	
	@Override
	@EventTopicPatternSubscriber(topicPattern="IRRIGATION_STATUS")
	public void handleStateUpdate(String topic, Object e) {
		// Assumes every event on this topic is a StateUpdateEvent.
		StateUpdateEvent event = (StateUpdateEvent) e;
		ID oid = event.getObjectID();
		if (oid == null || !oid.isTypeOf(ObjectType.PROGRAM))
			return;
		
		Pair<Integer, Integer> range = prows.get(oid);
		// The program has no rows yet, so the table changes only if it has started irrigating.
		if (range == null) {
			Program program = (Program) Context.getObject(oid);
			if (program != null && program.isIrrigating()) {
				rebuild();
				lastUpdateTime = event.getTime();
			}
			return;
		}
		
		// The range's first row holds this program, and once it stops irrigating its rows must be
		// removed.
		if (!rows.get(range.getFirst()).getProgram().isIrrigating()) {
			rebuild();
			lastUpdateTime = event.getTime();
			return;
		}

		// A change to the program's current unit can change its row count and spans, so only a
		// full rebuild is correct.
		if (event.getFieldSignature().matches(UNIT_REGEX)) {
			rebuild();
			lastUpdateTime = event.getTime();
		} else {
			// Any other field changes only values, and events sharing one time are merged into a
			// single refresh.
			if (lastUpdateTime == event.getTime())
				return;
			fireTableDataChanged();
			lastUpdateTime = event.getTime();
		}
	}
	
	@Override
	public int getColumnCount() {
		if (columns == null) return 0;
		return columns.size();
	}

	@Override
	public int getRowCount() {
		if (rows == null) return 0;
		return rows.size();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	public void rebuild() {
		removeAllCellSpans();
		rows.clear();
		prows.clear();
		// Offline targets get no rows at all.
		for (Dream device : Helper.getTargets(Context.getUserContext().getSelectableTargetsIds())) {
			if (!device.isOnline())
				continue;
			// targetRow is the target's first row, and pnofProgramRows counts its rows so that
			// column 0 can be merged across them.
			int targetRow = rows.size();
			int pnofProgramRows = 0;

			Iterable<Program> programs = device.getImage().getIterable(Program.class);
			for (Program program : programs) {
				if (!program.isIrrigating())
					continue;
				SequenceUnit unit = program.getCurrentUnit();
				int programRow = rows.size();
				// A work-together unit always shows as one row.
				if (unit.getType() == SequenceUnitType.WORK_TOGETHER) {
					rows.add(new StatusRow(program, unit));
					++pnofProgramRows;
					prows.put(program.getId(), new Pair<Integer, Integer>(programRow, programRow));
				} else if (unit.getType() == SequenceUnitType.START_TOGETHER) {						
					// A waiting start-together program also gets a single row, since its valves
					// are not shown separately.
					if (program.getState().isWaiting()) {
						rows.add(new StatusRow(program, unit));
						++pnofProgramRows;
						prows.put(program.getId(), new Pair<Integer, Integer>(programRow, programRow));
					} else {
						// One row per valve, with the program and program state columns merged
						// over them; for example, 3 valves starting at row 4 give spans over rows
						// 4 to 6 and a range of (4, 6).
						List<SequenceValve> valves = unit.getValves();
						for (int i = 0; i < valves.size(); ++i) {
							rows.add(new StatusRow(program, unit, i));
							++pnofProgramRows;
						}
						addCellSpan(new CellSpan(programRow, 1, valves.size(), 1));
						addCellSpan(new CellSpan(programRow, 2, valves.size(), 1));
						prows.put(program.getId(), new Pair<Integer, Integer>(programRow, programRow + valves.size() - 1));
						spanFertRows(programRow, unit);
					}						
				}
			}
			// A target with no irrigating program rows gets no span.
			if (pnofProgramRows > 0)
				addCellSpan(new CellSpan(targetRow, 0, pnofProgramRows, 1));
		}
		fireTableDataChanged();
	}

	/**
	 * Merges every column right of FLOW_LEFT over the valve rows. A single-line unit gets one span
	 * over all valves, while a multiline unit gets one span per run of consecutive valves on the
	 * same line index. For example, line indexes 0, 0, 1 from row 10 give a 2-row span at row 10
	 * when the index changes at i = 2, and after the loop currRow is 13, so the remaining 1-row
	 * span starts at row 12.
	 */
	private void spanFertRows(int fromRow, SequenceUnit unit) {
		int fromCol = getColumnNumber(StatusColumn.Type.FLOW_LEFT) + 1;
		int toCol = columns.size();
		List<SequenceValve> valves = unit.getValves();
		if (!unit.isMultilineLine()) {
			for (int c = fromCol; c < toCol; ++c)
				addCellSpan(new CellSpan(fromRow, c, valves.size(), 1));
			return;
		}
		
		int currRow = fromRow;
		int valveCount = 0;
		// Assumes the unit has at least one valve.
		int line = valves.get(0).getLineIndex();
		for (int i = 0; i < valves.size(); ++i, ++currRow) {
			if (line != valves.get(i).getLineIndex()) {
				for (int c = fromCol; c < toCol; ++c)
					addCellSpan(new CellSpan(currRow - valveCount, c, valveCount, 1));
				line = valves.get(i).getLineIndex();
				valveCount = 0;
			}
			++valveCount;
		}
		if (valveCount > 0) {
			for (int c = fromCol; c < toCol; ++c)
				addCellSpan(new CellSpan(currRow - valveCount, c, valveCount, 1));
		}
	}
	
	public Object getValueAt(int row, int col) {
		StatusRow srow = rows.get(row);
		StatusColumn scol = columns.get(col);
		return scol.getValueFor(srow);
	}
		
	public String getColumnName(int col) {
		return columns.get(col).getName();
	}
	
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return columns.get(col).getStyle(rows.get(row));
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}


	@Override
	public String getTooltip(int row, int col) {
		return columns.get(col).getTooltip(rows.get(row));
	}		
	
	/**
	 * Eight fixed columns come first, then a flow and left pair for each local fertilizer and
	 * eight local pH/EC columns if present, and the same again for central. For example, 2 local
	 * fertilizers and no pH/EC controllers give 8 + 4 = 12 columns.
	 */
	private void buildColumns() {
		columns.clear();
		columns.add(new StatusColumn(StatusColumn.Type.TARGET));
		columns.add(new StatusColumn(StatusColumn.Type.PROGRAM));		
		columns.add(new StatusColumn(StatusColumn.Type.PSTATE));
		columns.add(new StatusColumn(StatusColumn.Type.VALVE));
		columns.add(new StatusColumn(StatusColumn.Type.VSTATE));
		columns.add(new StatusColumn(StatusColumn.Type.FLOW_CURR));
		columns.add(new StatusColumn(StatusColumn.Type.FLOW_NOM));
		columns.add(new StatusColumn(StatusColumn.Type.FLOW_LEFT));

		int nofFerts = Helper.getMaxNofFertilizers(false);
		for (int i = 0; i < nofFerts; ++i) {
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_FERT_FLOW, i));
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_FERT_LEFT, i));
		}

		if (Helper.hasEcphController(false)) {
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_PH_PLAN));		
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_PH_AVG));
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_PH_ACTUAL));
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_PH_SCALE));
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_EC_PLAN));		
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_EC_AVG));
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_EC_ACTUAL));
			columns.add(new StatusColumn(StatusColumn.Type.LOCAL_EC_SCALE));
		}
		
		nofFerts = Helper.getMaxNofFertilizers(true);
		for (int i = 0; i < nofFerts; ++i) {
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_FERT_FLOW, i));
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_FERT_LEFT, i));
		}
	
		if (Helper.hasEcphController(true)) {
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_PH_PLAN));		
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_PH_AVG));
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_PH_ACTUAL));
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_PH_SCALE));
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_EC_PLAN));		
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_EC_AVG));
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_EC_ACTUAL));
			columns.add(new StatusColumn(StatusColumn.Type.CENTRAL_EC_SCALE));
		}
	}

	public int getColumnNumber(StatusColumn.Type type) {
		return getColumnNumber(type, 0);
	}

	/**
	 * Returns the position of the first column with this type and index, or -1.
	 */
	public int getColumnNumber(StatusColumn.Type type, int index) {
		for (int i = 0; i < columns.size(); ++i) {
			StatusColumn col = columns.get(i);
			if (col.getType() == type && col.getIndex() == index)
				return i;
		}
		return -1;
	}

	/**
	 * Relies on rebuild appending each target's rows together, so the first and last rows with the
	 * selected row's target bound the group. An out-of-range selection returns (selected,
	 * selected).
	 */
	public Pair<Integer, Integer> getTargetRows(int selected) {
		Pair<Integer, Integer> pair = new Pair<Integer, Integer>(selected, selected);
		if (selected < 0 || selected >= rows.size())
			return pair;		
		
		ID id = rows.get(selected).getTarget();
		for (int i = 0; i < rows.size(); ++i) {
			StatusRow row = rows.get(i);
			if (row.getTarget().equals(id)) {
				pair.setFirst(i);
				break;
			}
		}
		for (int i = rows.size() - 1; i > 0; --i) {
			StatusRow row = rows.get(i);
			if (row.getTarget().equals(id)) {
				pair.setSecond(i);
				break;
			}
		}
		return pair;		
	}

	/**
	 * The range comes from prows, so it covers every valve row of the selected row's program.
	 */
	public Pair<Integer, Integer> getProgramRows(int selected) {
		Pair<Integer, Integer> pair = new Pair<Integer, Integer>(selected, selected);
		if (selected < 0 || selected >= rows.size())
			return pair;		
		
		ID id = rows.get(selected).getProgram().getId();
		return prows.get(id);
	}
	
	/**
	 * Collects the distinct line ids of the valves in the inclusive interval and skips valves
	 * without a line. Only the first bound is checked against the row count.
	 */
	public Collection<ID> getLines(Pair<Integer, Integer> interval) {
		Set<ID> lines = Sets.newHashSet();
		if (rows.isEmpty() || interval.getFirst() < 0 || interval.getFirst() >= rows.size())
			return lines;
		
		for (int i = interval.getFirst(); i <= interval.getSecond(); ++i) {
			StatusRow row = rows.get(i);
			Line line = row.getValve().getLine();
			if (line != null)
				lines.add(line.getId());
		}
		return lines;
	}
	
	/**
	 * Returns null for any row outside the table.
	 */
	public ID getTarget(int row) {
		if (row < 0 || row >= rows.size() || rows.isEmpty())
			return null;
		
		return rows.get(row).getTarget();
	}

	public Program getProgram(int row) {
		if (row < 0 || row >= rows.size() || rows.isEmpty())
			return null;
		
		return rows.get(row).getProgram();
	}

	/**
	 * The column decides which object a click on this cell refers to.
	 */
	public ID getSelectedObject(int row, int col) {
		if (row < 0 || row >= rows.size() || rows.isEmpty())
			return null;		
		
		StatusRow srow = rows.get(row);
		return columns.get(col).getObjectFor(srow);
	}

	/**
	 * Applies the setting to all columns, then repaints every row; an empty table fires no event.
	 */
	public void setShowNames(boolean showNames) {
		for (StatusColumn c : columns) {
			c.setShowNames(showNames);
		}
		if (!rows.isEmpty())
			fireTableRowsUpdated(0, rows.size() - 1);
	}
}
