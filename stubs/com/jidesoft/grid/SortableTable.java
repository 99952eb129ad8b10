// Stand-in for com.jidesoft.grid.SortableTable (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table whose model is wrapped in a {@link SortableTableModel}; a click on a column header sorts
 * by that column (ascending, descending, unsorted), with Ctrl adding it to the sort keys when
 * multi-column sorting is on.
 */
public class SortableTable extends CellSpanTable {
	private boolean unsortable;
	private boolean multiColumnSortable;
	private boolean cellContentHidden;
	private TableCellRenderer defaultCellRenderer;
	private MouseListener headerListener;

	public SortableTable() {
		super();
	}

	public SortableTable(TableModel model) {
		super(model);
	}

	/** Wraps the model for sorting unless it already is a sortable model. */
	protected TableModel createSortableTableModel(TableModel model) {
		return new SortableTableModel(model);
	}

	@Override
	public void setModel(TableModel model) {
		super.setModel(model instanceof SortableTableModel ? model : createSortableTableModel(model));
	}

	@Override
	public void setTableHeader(JTableHeader header) {
		if (headerListener == null)
			headerListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					JTableHeader h = (JTableHeader) e.getSource();
					if (!SwingUtilities.isLeftMouseButton(e) || h.getCursor().getType() == Cursor.E_RESIZE_CURSOR || !isSortable())
						return;
					if (h instanceof AutoFilterTableHeader && ((AutoFilterTableHeader) h).isFilterArea(e.getPoint()))
						return;
					int column = h.columnAtPoint(e.getPoint());
					if (column >= 0 && getModel() instanceof SortableTableModel) {
						SortableTableModel m = (SortableTableModel) getModel();
						m.toggleSortOrder(convertColumnIndexToModel(column), !(multiColumnSortable && e.isControlDown()));
						h.repaint();
					}
				}
			};
		if (getTableHeader() != null)
			getTableHeader().removeMouseListener(headerListener);
		super.setTableHeader(header);
		if (header != null)
			header.addMouseListener(headerListener);
	}

	public boolean isSortable() {
		return !unsortable;
	}

	public void setSortable(boolean sortable) {
		unsortable = !sortable;
	}

	public void setMultiColumnSortable(boolean multi) {
		multiColumnSortable = multi;
	}

	/** Sorts by a model column, ascending, replacing the current order. */
	public void sortColumn(int column) {
		if (getModel() instanceof SortableTableModel)
			((SortableTableModel) getModel()).sortColumn(column, true, true);
	}

	public void sortColumn(int column, boolean reset, boolean ascending) {
		if (getModel() instanceof SortableTableModel)
			((SortableTableModel) getModel()).sortColumn(column, reset, ascending);
	}

	/** The row of the innermost model shown at a view row. */
	public int getActualRowAt(int row) {
		return TableModelWrapperUtils.getActualRowAt(getModel(), row);
	}

	/** The view row showing a row of the innermost model. */
	public int getSortedRowAt(int actualRow) {
		return TableModelWrapperUtils.getRowAt(getModel(), actualRow);
	}

	/** The renderer of every cell whose column has none of its own. */
	public void setDefaultCellRenderer(TableCellRenderer renderer) {
		defaultCellRenderer = renderer;
		repaint();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (defaultCellRenderer != null && getColumnModel().getColumn(column).getCellRenderer() == null)
			return defaultCellRenderer;
		return super.getCellRenderer(row, column);
	}

	/** False paints the cells empty (e.g. while a scroll bar is dragged). */
	public void setCellContentVisible(boolean visible) {
		if (cellContentHidden == visible) {
			cellContentHidden = !visible;
			repaint();
		}
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		if (cellContentHidden)
			return renderer.getTableCellRendererComponent(this, null, isCellSelected(row, column), false, row, column);
		return super.prepareRenderer(renderer, row, column);
	}
}
