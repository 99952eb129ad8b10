// Stand-in for com.jidesoft.grid.JideTable (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A JTable that takes each cell's editor and renderer from {@link CellEditorManager} and
 * {@link CellRendererManager} when its model is a {@link ContextSensitiveTableModel}.
 */
public class JideTable extends JTable {
	private static final ContextSensitiveCellRenderer DEFAULT_RENDERER = new ContextSensitiveCellRenderer();
	private boolean nestedTableHeader;
	private boolean nonContiguousCellSelection;
	private int clickCountToStart;
	private Set<Long> cells;
	private int[] anchorCell;

	public JideTable() {
		super();
	}

	public JideTable(TableModel model) {
		super(model);
	}

	public JideTable(TableModel model, TableColumnModel columnModel) {
		super(model, columnModel);
	}

	public boolean isNestedTableHeader() {
		return nestedTableHeader;
	}

	/** True puts a {@link NestedTableHeader} (column groups) on the table. */
	public void setNestedTableHeader(boolean nested) {
		nestedTableHeader = nested;
		if (nested && !(getTableHeader() instanceof NestedTableHeader))
			setTableHeader(createDefaultTableHeader());
	}

	/** The header shows column names written in styled-label markup, such as "{Name:b}", styled. */
	@Override
	protected JTableHeader createDefaultTableHeader() {
		if (nestedTableHeader)
			return new NestedTableHeader(getColumnModel());
		JTableHeader header = super.createDefaultTableHeader();
		NestedTableHeader.showStyledNames(header);
		return header;
	}

	public boolean isNonContiguousCellSelection() {
		return nonContiguousCellSelection;
	}

	/** True lets cell selection pick any set of cells (Ctrl toggles one, Shift adds a block). */
	public void setNonContiguousCellSelection(boolean b) {
		nonContiguousCellSelection = b;
		selectedCells().clear();
	}

	private Set<Long> selectedCells() {
		if (cells == null)
			cells = new HashSet<Long>();
		return cells;
	}

	private boolean nonContiguous() {
		return nonContiguousCellSelection && getCellSelectionEnabled();
	}

	private static long cell(int row, int column) {
		return ((long) row << 32) | (column & 0xffffffffL);
	}

	@Override
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		if (nonContiguous()) {
			long key = cell(row, column);
			if (toggle && !extend) {
				if (!selectedCells().remove(key))
					selectedCells().add(key);
			} else if (extend && anchorCell != null) {
				if (!toggle)
					selectedCells().clear();
				for (int r = Math.min(row, anchorCell[0]); r <= Math.max(row, anchorCell[0]); r++)
					for (int c = Math.min(column, anchorCell[1]); c <= Math.max(column, anchorCell[1]); c++)
						selectedCells().add(cell(r, c));
			} else {
				selectedCells().clear();
				selectedCells().add(key);
			}
			if (!extend)
				anchorCell = new int[] { row, column };
		}
		super.changeSelection(row, column, toggle, extend);
		if (nonContiguous())
			repaint();
	}

	@Override
	public boolean isCellSelected(int row, int column) {
		if (nonContiguous())
			return selectedCells().contains(cell(row, column));
		return super.isCellSelected(row, column);
	}

	@Override
	public void clearSelection() {
		selectedCells().clear();
		super.clearSelection();
	}

	/** Number of mouse clicks that start editing a cell (0: the editor decides). */
	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}

	public int getClickCountToStart() {
		return clickCountToStart;
	}

	public void setFillsBottom(boolean fills) {
		setFillsViewportHeight(fills);
	}

	/** The header's own tool tip for the column under the mouse; none by default. */
	public String getTableHeaderToolTipText(MouseEvent event) {
		return null;
	}

	/** Fills the part of the header right of the last column with the header's background. */
	public void paintFillHeader(Graphics g) {
		JTableHeader header = getTableHeader();
		if (header == null)
			return;
		int x = getColumnModel().getTotalColumnWidth();
		if (x < header.getWidth()) {
			g.setColor(header.getBackground());
			g.fillRect(x, 0, header.getWidth() - x, header.getHeight());
		}
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		if (e instanceof MouseEvent && clickCountToStart > 0 && ((MouseEvent) e).getClickCount() < clickCountToStart)
			return false;
		return super.editCellAt(row, column, e);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor own = getColumnModel().getColumn(column).getCellEditor();
		if (own == null && getModel() instanceof ContextSensitiveTableModel) {
			ContextSensitiveTableModel m = (ContextSensitiveTableModel) getModel();
			int col = convertColumnIndexToModel(column);
			Class<?> type = cellClass(m, row, col);
			CellEditor editor = CellEditorManager.getEditor(type, m.getEditorContextAt(row, col));
			if (editor instanceof ContextSensitiveCellEditor) {
				ContextSensitiveCellEditor cs = (ContextSensitiveCellEditor) editor;
				cs.setType(type);
				cs.setConverterContext(m.getConverterContextAt(row, col));
				cs.setEditorContext(m.getEditorContextAt(row, col));
			}
			if (editor instanceof TableCellEditor)
				return (TableCellEditor) editor;
		}
		return super.getCellEditor(row, column);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer own = getColumnModel().getColumn(column).getCellRenderer();
		if (own == null && getModel() instanceof ContextSensitiveTableModel) {
			ContextSensitiveTableModel m = (ContextSensitiveTableModel) getModel();
			int col = convertColumnIndexToModel(column);
			Class<?> type = cellClass(m, row, col);
			TableCellRenderer r = CellRendererManager.getRenderer(type, m.getEditorContextAt(row, col));
			if (r == null)
				r = Boolean.class == CellRendererManager.boxed(type) || javax.swing.Icon.class.isAssignableFrom(type)
						? getDefaultRenderer(CellRendererManager.boxed(type)) : DEFAULT_RENDERER;
			if (r instanceof ContextSensitiveCellRenderer)
				((ContextSensitiveCellRenderer) r).setContext(type, m.getConverterContextAt(row, col));
			return r;
		}
		return super.getCellRenderer(row, column);
	}

	private Class<?> cellClass(ContextSensitiveTableModel m, int row, int col) {
		Class<?> type = m.getCellClassAt(row, col);
		return type != null ? type : m.getColumnClass(col);
	}
}
