/*
 * Gives each table row its own ProgramStateCell panel, created on demand and kept in a list, and
 * fills it from a ProgramState value. Any other value yields a null component.
 */
package com.evreto.dream.console.renderers;

import com.google.common.collect.Lists;
import com.evreto.controllers.dream.types.ProgramState;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProgramStateCellRenderer implements TableCellRenderer {

	private List<ProgramStateCell> cells = Lists.newArrayList();
	
	
	private ProgramStateCell getCell(int row) {
		
		// New cells are appended at the end of the list. For example, first calls for rows 0, 1
		// and 2 create cells at indexes 0, 1 and 2, and later calls for those rows reuse them.
		if (row >= cells.size()) {
			ProgramStateCell instance = new ProgramStateCell();
			cells.add(instance);
			return instance;
		}
		
		return cells.get(row); 
	}
	
	// ===========================================================
	// Implementaion of TableCellRenderer
	// ===========================================================
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		if ((value != null) && (value instanceof ProgramState)) {
			
			ProgramState state = (ProgramState) value;
			ProgramStateCell cell = getCell(row);
			
			cell.updateData(state, isSelected, table);
			return cell;
		}
		
		return null;
	}
}
