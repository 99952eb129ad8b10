/*
 * Shows a device's lines as a grid, one row per line, with column 0 holding the line name and each
 * further column one valve. Each valve cell is coloured by the type of the first sequence unit in
 * the Program that uses the valve, and its tooltip is the valve name. The column count is fixed at
 * construction as the longest line's valve count plus one header column. getValveCoordinates maps
 * a sequence unit's valves to the same row and column indices.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;

import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class ValvesMapModel extends AbstractTableModel implements MultiTableModel, StyleModel {

	private Program program;
	private List<Line> lines;
	private int nofColumns;
	
	private CellStyles styles;
	private CellStyle headerStyle;
	
	public ValvesMapModel(Program program) {
		this.program = program;
		ID deviceID = program.getDeviceID();
		
		DeviceImage image = Context.getImage(deviceID);
		// The lines are copied into a new list here, so later image changes do not alter the rows.
		lines = Lists.newArrayList(image.getObjects(Line.class));
		
		for (Line line : lines) {
			int nofValves = line.getValves().size();
			if (nofValves > nofColumns) {
				nofColumns = nofValves; 
			}
		}
		// Adds the header column; for example, lines with 3 and 5 valves give 6 columns.
		nofColumns++;
		
		styles = Context.getBean(CellStyles.class);
		headerStyle = styles.cloneStyle(styles.getRowHeaderStyle()); 
		headerStyle.setHorizontalAlignment(SwingConstants.LEFT);
		headerStyle.setIcon(Context.getImages().getIconFor(ObjectType.LINE));
	}
	
	@Override
	public int getColumnCount() {
		return nofColumns;
	}

	@Override
	public int getRowCount() {
		return lines.size();
	}
	
	/**
	 * col is a zero-based valve index, not a table column; getCellStyleAt passes col-1. It returns
	 * null past the end of a shorter line.
	 */
	public Valve getValve(int row, int col) {
		if (lines.isEmpty()) {
			return null;
		}
		List<Valve> valves = lines.get(row).getValves();
		if (col >= valves.size()) {
			return null;
		}
		return valves.get(col);
	}
	
	public List<Pair<Integer, Integer>> getValveCoordinates(SequenceUnit unit) {
		List<Pair<Integer, Integer>> pairs = Lists.newArrayList();
		
		for (SequenceValve sv : unit.getValves()) {
			// Counts every line visited, so linePosition equals the table row of the matching
			// line.
			int linePosition = -1;
			for (Line line : lines) {
				linePosition++;
				if (!line.getId().equals(sv.getLine().getId())) {
					continue;
				}
				int valvePosition = sv.getValve().getPosition();
				// Valves reporting position -1 get no coordinate.
				if (valvePosition == -1) {
					continue;
				}
				Pair<Integer, Integer> pair = new Pair<>();
				pair.setFirst(linePosition);
				// Shifts past the header column: valve position 0 maps to column 1.
				pair.setSecond(valvePosition + 1);
				pairs.add(pair);
			}
		}
		
		return pairs;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if (lines.isEmpty()) {
			return null;
		}
		Line line = lines.get(row);
		if (col == 0) {
			return Helper.id2dispay(line.getId(), true);
		}
		List<Valve> valves = line.getValves();
		if (col-1 >= valves.size()) {
			return null;
		}
		// A valve cell's value is its own column number, for example 4 in column 4; cells past a
		// line's last valve are null.
		return col;
	}
	
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		if (col == 0) {
			return headerStyle;
		}
		
		CellStyle style = styles.getDefaultStyle();
		Valve valve = getValve(row, col-1);
		if (valve != null) {
			List<SequenceUnit> units = program.getSequenceUnitsByValve(valve);
			if (!units.isEmpty()) {
				// Only the first unit using the valve decides the colour.
				style = styles.getStyle(units.get(0).getType());
			}
			
			// The style is cloned so that setting the tooltip leaves the shared style unchanged.
			style = styles.cloneStyle(style);
			style.setToolTipText(valve.getName());
			return style;
		} else {
			// Cells without a valve share the default style unmodified.
			return style;
		}
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	/**
	 * The first column (line names) is a header column, all others are regular columns.
	 */
	@Override
	public int getColumnType(int col) {
		return col == 0 ? 1 : 0;
	}

	@Override
	public int getTableIndex(int row) {
		// Every row belongs to table 0.
		return 0;
	}

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		return null;
	}
}
