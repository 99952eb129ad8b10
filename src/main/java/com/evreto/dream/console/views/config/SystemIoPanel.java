/*
 * Shows the I/O tree of the current target as a tree table with per-column auto filters, backed by
 * SystemIoTreeTableModel. The constructor builds the components, creates the model, wraps it in a
 * filterable tree model and installs an auto-filter header; activate passes straight through to
 * the model. selectObject collapses the tree, opens the path to the requested object, then selects
 * and scrolls to it. A mouse click maps the clicked view row back to a model row and hands it to
 * the model's selectRow.
 */
package com.evreto.dream.console.views.config;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTreeTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TreeTable;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Selectable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class SystemIoPanel extends ConsoleView {

	private Logger log = Logger.getLogger(getClass().getName());
	
	
	public SystemIoPanel() {

		// Must run first, because it creates treeTable, which the lines below configure.
		initComponents();
		
		model = new SystemIoTreeTableModel();
		
		treeTable.setShowTreeLines(true);
		// Rows are twice the font size high; for example, a font of size 12 gives rows 24 pixels
		// high.
		treeTable.setRowHeight(treeTable.getFont().getSize() * 2);
		treeTable.getTableHeader().setReorderingAllowed(false);
		
		FilterableTreeTableModel<SystemIoRow> filterModel = new FilterableTreeTableModel<SystemIoRow>((TableModel)model) {
			
			public boolean isColumnAutoFilterable(int column) {
				// Column 0, the tree column holding labels and IDs, gets no filter drop-down.
				return column != 0; 
			}
			
			protected boolean shouldPossibleValueBeIncluded(Object value, int columnIndex) {

				// Null cell values are left out of the values offered in a column's filter list.
				if (value == null) return false;
				
				return true;
			}
			
		};

		treeTable.setModel(filterModel);
		
		AutoFilterTableHeader header = new AutoFilterTableHeader(treeTable);
		header.setShowFilterIcon(true);
		// Users may pick several values per column, and filtered columns show the filter icon.
		header.setAllowMultipleValues(true);
		header.setAutoFilterEnabled(true);
		treeTable.setTableHeader(header);

	}

	
	//******************** ConsoleView Interface ********************//
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
		
	}

	
	@Override
	public void activate(boolean activate) {
		model.activate(activate);
	}

	
	@Override
	public void prepareToDisplay() {
	}
	
	
	@Override
	public void selectObject(ID oid) {
		
		// Collapsing first leaves only the path to the selected object open.
		treeTable.collapseAll();
		
		if (oid != null && ((SystemIoTreeTableModel)model).expandFor(oid)) {
			
			// getObjectRow searches the model's displayed rows, so it must run after expandFor has
			// opened the path; getRowAt then converts that index into the row of the filtered
			// table.
			int row = TableModelWrapperUtils.getRowAt(treeTable.getModel(), model.getObjectRow(oid));
			
			treeTable.getSelectionModel().setSelectionInterval(row, row);
			treeTable.scrollRectToVisible(treeTable.getCellRect(row, 0, true));
			
		}
		
		
	}
	
	
	public void expandTree() {
		
		log.info("expand targets tree");
		treeTable.expandAll();
		
	}
	
	
	public void collapseTree() {
		
		log.info("collapsed targets tree");
		treeTable.collapseAll();
		
	}
	
	
	private void treeTableMouseClicked(MouseEvent e) {
			
		if (model instanceof Selectable) {
			
			int row = treeTable.rowAtPoint(e.getPoint());
			// rowAtPoint returns -1 when a click hits no row, and that -1 is passed on unchanged;
			// any other view row is mapped through the filter wrapper to the model row.
			row = row >= 0 ? TableModelWrapperUtils.getActualRowAt(treeTable.getModel(), row) : row;
			((Selectable)model).selectRow(row);
			
		}
		
	}
	

	//********************** Initialize Components **********************
	private void initComponents() {
		scrollPane1 = new JScrollPane();
		treeTable = new TreeTable();
		
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
		
		treeTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				treeTableMouseClicked(e);
			}
		});
		
		scrollPane1.setViewportView(treeTable);
		
		add(scrollPane1, cc.xy(2, 2));
		
	}
	

	private JScrollPane scrollPane1;
	private TreeTable treeTable;
	
}
