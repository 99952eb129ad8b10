/*
 * Shows a target device's valve grid in a JIDE scroll pane and lets the user select valves by
 * clicking or dragging over cells, or whole lines by clicking their names. The pane splits the
 * model's header column into a separate row-header table of line names beside the main valve
 * table. Mouse handlers on both tables send toggles to the model, which owns the selection and
 * draws it through cell styles; the tables' own selection is switched off.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.TableScrollPane;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.utils.Tables;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ValvesPanel extends JPanel {
	
	public ValvesPanel(ID target) {
		setLayout(new FormLayout("default:grow","fill:default:grow"));
		this.valvesModel = new ValvesModel(target);

		CellConstraints cc = new CellConstraints();
        JComponent pane = buildValvesPane();
        add(pane, cc.xy(1,1));
		
        Tables.packHeadlessTable(valvesTable, 1);
        Tables.ensureMinimumWidth(valvesTable, 30);
	}
	
	private JComponent buildValvesPane() {
		// Each table created here ignores changeSelection, so clicks never alter the JTable
		// selection model; the visible highlight comes from the model's cell styles.
		TableScrollPane pane = new TableScrollPane(valvesModel, false) {
			@Override
			protected JTable createTable(TableModel model, boolean sortable) {
				JTable table = new CellStyleTable(model) {
					@Override
					public void changeSelection(int rowIndex, int columnIndex,
							boolean toggle, boolean extend) {
					}
				};
				table.setTableHeader(null);
				return table;
			}
		};
		
		//---- valves table ----
		valvesTable = (CellStyleTable)pane.getMainTable();
		valvesTable.setColumnSelectionAllowed(true);
		valvesTable.setRowSelectionAllowed(true);
		valvesTable.setNonContiguousCellSelection(true);
		valvesTable.setRowHeight(20);
		valvesTable.setDragEnabled(true);
		valvesTable.setTableHeader(null);
		//---- lines table ----
		linesTable = (CellStyleTable)pane.getRowHeaderTable();
		linesTable.setTableHeader(null);
		// Fixes the line-name column at 120 pixels wide.
		linesTable.getColumnModel().getColumn(0).setMinWidth(120);
		linesTable.getColumnModel().getColumn(0).setMaxWidth(120);
		linesTable.setColumnSelectionAllowed(false);
		linesTable.setRowSelectionAllowed(false);
		linesTable.setNonContiguousCellSelection(false);
		
		//---- selection handlers ----
		ValvesSelectionHandler handler = new ValvesSelectionHandler();
		valvesTable.addMouseListener(handler);
		valvesTable.addMouseMotionListener(handler);
		LinesSelectionHandler lineHandler = new LinesSelectionHandler();
		linesTable.addMouseListener(lineHandler);
		linesTable.addMouseMotionListener(lineHandler);
		
		return pane;
	}
	
	/**
	 * Dragging toggles each cell once, as the pointer enters it. The remembered cell is reset on
	 * release so that the next drag can toggle the starting cell again. A point outside the table
	 * yields -1, which the model ignores.
	 */
	class ValvesSelectionHandler extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent e) {
			currentRow = -1;
			currentColumn = -1;
		}
		@Override
		public void mouseDragged(MouseEvent e) {
			int row = valvesTable.rowAtPoint(e.getPoint());
			int column = valvesTable.columnAtPoint(e.getPoint());
			
			if (currentRow != row || currentColumn != column) {
				currentRow = row;
				currentColumn = column;
				valvesModel.toggleValveSelection(row, column);
			}
		}
		@Override
		public void mouseClicked(MouseEvent e) {
			int row = valvesTable.rowAtPoint(e.getPoint());
			int column = valvesTable.columnAtPoint(e.getPoint());
			valvesModel.toggleValveSelection(row, column);
		}
		private int currentRow = -1;
		private int currentColumn = -1;
	}
	
	/**
	 * Clicking a line name selects or clears all of its valves through toggleLineSelection; rows
	 * out of range are ignored by the model.
	 */
	class LinesSelectionHandler extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent e) {
			currentRow = -1;
		}
		@Override
		public void mouseDragged(MouseEvent e) {
			int row = valvesTable.rowAtPoint(e.getPoint());
			
			if (currentRow != row) {
				currentRow = row;
				valvesModel.toggleLineSelection(row);
			}
		}
		@Override
		public void mouseClicked(MouseEvent e) {
			int row = linesTable.rowAtPoint(e.getPoint());
			valvesModel.toggleLineSelection(row);
		}
		private int currentRow = -1;
	}	
	
	private ValvesModel valvesModel;

	private CellStyleTable valvesTable;
	private CellStyleTable linesTable;
}
