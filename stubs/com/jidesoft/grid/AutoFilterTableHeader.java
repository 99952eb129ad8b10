// Stand-in for com.jidesoft.grid.AutoFilterTableHeader (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * A table header with a filter button at the right of each column title; the button pops up the
 * column's {@link AutoFilterBox} to filter the table's {@link FilterableTableModel}.
 */
public class AutoFilterTableHeader extends NestedTableHeader {
	private static final int BUTTON = 14;
	private boolean autoFilterEnabled, showFilterIcon, allowMultipleValues;
	private TableCellEditor editor;

	public AutoFilterTableHeader(JTable table) {
		super(table.getColumnModel());
		setTable(table);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e) || !isFilterArea(e.getPoint()))
					return;
				int column = columnAtPoint(e.getPoint());
				if (editor == null)
					editor = createDefaultEditor();
				Object box = editor.getTableCellEditorComponent(getTable(), getColumnModel().getColumn(column).getHeaderValue(), false, -1, column);
				if (box instanceof AutoFilterBox)
					((AutoFilterBox) box).showPopup(AutoFilterTableHeader.this, getHeaderRect(column));
			}
		});
	}

	/** True when the point is on a column's filter button. */
	boolean isFilterArea(Point p) {
		int column = columnAtPoint(p);
		if (!autoFilterEnabled || column < 0)
			return false;
		Rectangle r = getHeaderRect(column);
		return p.x >= r.x + r.width - BUTTON;
	}

	protected TableCellEditor createDefaultEditor() {
		return new AutoFilterTableHeaderEditor();
	}

	/** Hook to adjust each filter box made. */
	protected void customizeAutoFilterBox(AutoFilterBox autoFilterBox) {
	}

	public boolean isAutoFilterEnabled() {
		return autoFilterEnabled;
	}

	public void setAutoFilterEnabled(boolean enabled) {
		autoFilterEnabled = enabled;
		repaint();
	}

	public void setShowFilterIcon(boolean show) {
		showFilterIcon = show;
		repaint();
	}

	public boolean isAllowMultipleValues() {
		return allowMultipleValues;
	}

	public void setAllowMultipleValues(boolean allow) {
		allowMultipleValues = allow;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!autoFilterEnabled || !showFilterIcon || getTable() == null)
			return;
		FilterableTableModel m = (FilterableTableModel) TableModelWrapperUtils.getActualTableModel(getTable().getModel(), FilterableTableModel.class);
		if (m == null)
			return;
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			int column = getColumnModel().getColumn(i).getModelIndex();
			if (!m.isColumnAutoFilterable(column))
				continue;
			Rectangle r = getHeaderRect(i);
			int x = r.x + r.width - BUTTON + 3, y = r.y + r.height / 2 - 2;
			g.setColor(m.isFiltersApplied() && !m.getFilters(column).isEmpty() ? Color.BLUE : Color.DARK_GRAY);
			g.fillPolygon(new int[] { x, x + 8, x + 4 }, new int[] { y, y, y + 5 }, 3);
		}
	}
}
