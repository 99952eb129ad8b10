/*
 * Renders the program-state column of a JTable, keeping a list of state panels indexed by row.
 * getTableCellRendererComponent takes a panel from getCell, refreshes it through updateData, and
 * returns it. Because each row keeps its own panel, LED state is not shared between rows.
 */
package com.evreto.dream.console.renderers;

import com.google.common.collect.Lists;
import com.evreto.controllers.dream.model.Program;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProgramStateWithLeftCellRenderer implements TableCellRenderer {

	private List<ProgramStateWithLeftCell> cells = Lists.newArrayList();

	/**
	 * A row beyond the list's end appends a new panel at the next free index and returns it; any
	 * other row reuses the stored panel.
	 */
	private ProgramStateWithLeftCell getCell(int row) {
		if (row >= cells.size()) {
			ProgramStateWithLeftCell instance = new ProgramStateWithLeftCell();
			cells.add(instance);
			return instance;
		} else {
			return cells.get(row);
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Cells whose value is not a Program get no component at all.
		if (value == null || !(value instanceof Program)) {
			return null;
		}

		Program program = (Program) value;

		ProgramStateWithLeftCell cell = getCell(row);

		cell.updateData(program, isSelected, table);

		return cell;
	}

}
