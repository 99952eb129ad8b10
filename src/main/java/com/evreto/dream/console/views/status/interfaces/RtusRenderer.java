/*
 * Renders and edits the RTU column of an interfaces table with one prebuilt RtusPanel per model
 * row, built in the constructor from each row's card. Every render, create or configure call
 * refreshes the row's panel from its card before handing it over. Rendering also resizes the table
 * row to fit the wrapped buttons. Rollover support reports true for every cell.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.google.common.collect.Lists;
import com.jidesoft.grid.AbstractTableCellEditorRenderer;
import com.jidesoft.grid.CellRolloverSupport;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;

/**
 * Cell renderer for RTUs table column.
 */
public class RtusRenderer extends AbstractTableCellEditorRenderer implements CellRolloverSupport {
	/**
	 * Indexed by the row number the table passes. That row must be below the row count at
	 * construction, or get throws IndexOutOfBoundsException.
	 */
	private List<RtusPanel> cells = Lists.newArrayList();
	
	/**
	 * Ctor.
	 * @param model InterfacesModel
	 */
	public RtusRenderer(InterfacesModel model) {
		for (InterfacesRow row : model.getModel()) {
			cells.add(new RtusPanel(row.getCard()));
		}
	}
	
	private RtusPanel getCell(int row) {
		return cells.get(row);
	}
	
	@Override	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		RtusPanel cell = getCell(row);	
		// Panels without RTUs are returned without refresh, and their row height is left alone.
		if (cell !=null && cell.hasRtus()) {
			cell.update();

			// Adjust row height according to panel width
			int columnWidth = table.getColumnModel().getColumn(column).getWidth();
			// Never below 50 pixels: an estimate of 0 (buttons not yet laid out) still gives 50.
			// The height is set only when it differs, so an unchanged row triggers no re-layout.
			int rowHeigh = Math.max(50, cell.estimateRowHightFor(columnWidth));
			if (rowHeigh > 0 && rowHeigh != table.getRowHeight(row))
				table.setRowHeight(row, rowHeigh);
		}
		return cell;
	}

	@Override
	public Component createTableCellEditorRendererComponent(JTable table, int row, int column) {
		RtusPanel cell = getCell(row);
		if (cell != null)
			cell.update();
		return cell;
	}

	@Override
	public void configureTableCellEditorRendererComponent(JTable table, Component editorRendererComponent, boolean forRenderer, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		RtusPanel cell = getCell(row);		
		if (cell != null)
			cell.update();
	}
	
	@Override
	public Object getCellEditorValue() {
		// Editing yields no value to write back to the model.
		return null;
	}
	
	// CellRolloverSupport 
	@Override
	public boolean isRollover(JTable table, MouseEvent e, int row, int col) {
		return true;
	}
}
