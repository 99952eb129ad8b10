// Stand-in for com.jidesoft.grid.TableScrollPane (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableModel;

/**
 * A scroll pane showing a {@link MultiTableModel}: its header columns in a row-header table that
 * stays in place, the other columns in the main table; both share the row selection (and, when
 * sortable, the main table's row order).
 */
public class TableScrollPane extends JScrollPane {
	private final JTable mainTable;
	private JTable rowHeaderTable;

	public TableScrollPane(MultiTableModel model) {
		this(model, false);
	}

	public TableScrollPane(MultiTableModel model, boolean sortable) {
		mainTable = createTable(new ColumnSubset(model, false), sortable, MultiTableModel.REGULAR_COLUMN);
		customize(mainTable);
		setViewportView(mainTable);
		ColumnSubset headerColumns = new ColumnSubset(model, true);
		if (headerColumns.getColumnCount() > 0) {
			rowHeaderTable = createTable(headerColumns, sortable, MultiTableModel.HEADER_COLUMN);
			customize(rowHeaderTable);
			rowHeaderTable.setSelectionModel(mainTable.getSelectionModel());
			if (rowHeaderTable.getModel() instanceof SortableTableModel && mainTable.getModel() instanceof SortableTableModel)
				((SortableTableModel) rowHeaderTable.getModel()).followOrderOf((SortableTableModel) mainTable.getModel());
			fitRowHeader();
			rowHeaderTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
				public void columnMarginChanged(ChangeEvent e) {
					fitRowHeader();
				}

				public void columnAdded(TableColumnModelEvent e) {
					fitRowHeader();
				}

				public void columnRemoved(TableColumnModelEvent e) {
					fitRowHeader();
				}

				public void columnMoved(TableColumnModelEvent e) {
				}

				public void columnSelectionChanged(ListSelectionEvent e) {
				}
			});
			setRowHeaderView(rowHeaderTable);
			setCorner(UPPER_LEADING_CORNER, rowHeaderTable.getTableHeader());
		}
	}

	/** Keeps the fixed row header exactly as wide as its columns. */
	private void fitRowHeader() {
		java.awt.Dimension d = rowHeaderTable.getPreferredSize();
		rowHeaderTable.setPreferredScrollableViewportSize(new java.awt.Dimension(rowHeaderTable.getColumnModel().getTotalColumnWidth(), d.height));
		revalidate();
	}

	private void customize(JTable table) {
		TableCustomizer customizer = getTableCustomizer();
		if (customizer != null)
			customizer.customize(table);
	}

	/** Makes the table of the given column type; by default as {@link #createTable(TableModel, boolean)}. */
	protected JTable createTable(TableModel model, boolean sortable, int type) {
		return createTable(model, sortable);
	}

	/** Makes each of the pane's tables. */
	protected JTable createTable(TableModel model, boolean sortable) {
		return sortable ? new SortableTable(model) : new CellSpanTable(model);
	}

	public int getRowCount() {
		return mainTable.getRowCount();
	}

	/** Changes the shared row selection (and the main table's cell selection) as a click would. */
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		mainTable.changeSelection(row, column, toggle, extend);
	}

	/** Sizes every column of the pane's tables to its widest content or title. */
	public void packAll() {
		for (JTable table : new JTable[] { rowHeaderTable, mainTable }) {
			if (table == null)
				continue;
			for (int c = 0; c < table.getColumnCount(); c++) {
				javax.swing.table.TableColumn column = table.getColumnModel().getColumn(c);
				int width = 0;
				javax.swing.table.TableCellRenderer hr = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
						: table.getTableHeader() != null ? table.getTableHeader().getDefaultRenderer() : null;
				if (hr != null)
					width = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
				for (int r = 0; r < table.getRowCount(); r++)
					width = Math.max(width, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
				column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
			}
		}
		revalidate();
	}

	/** Applied to each table made; none by default. */
	public TableCustomizer getTableCustomizer() {
		return null;
	}

	public JTable getMainTable() {
		return mainTable;
	}

	public JTable getRowHeaderTable() {
		return rowHeaderTable;
	}

	/** The header columns, or all the others (footer columns included). */
	static class ColumnSubset extends DefaultTableModelWrapper {
		private final boolean header;

		ColumnSubset(MultiTableModel model, boolean header) {
			super(model);
			this.header = header;
			reindex();
		}

		@Override
		protected void reindex() {
			MultiTableModel m = (MultiTableModel) _model;
			List<Integer> cols = new ArrayList<Integer>();
			for (int c = 0; c < m.getColumnCount(); c++)
				if ((m.getColumnType(c) == MultiTableModel.HEADER_COLUMN) == header)
					cols.add(c);
			_columns = new int[cols.size()];
			for (int i = 0; i < _columns.length; i++)
				_columns[i] = cols.get(i);
		}
	}
}
