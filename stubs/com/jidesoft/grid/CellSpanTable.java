// Stand-in for com.jidesoft.grid.CellSpanTable (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

/** A table that paints each {@link CellSpan} of its {@link DefaultSpanTableModel} as one cell. */
public class CellSpanTable extends CellStyleTable {

	public CellSpanTable() {
		super();
	}

	public CellSpanTable(TableModel model) {
		super(model);
	}

	/** A span model's update may change its rows and spans, so the table is laid out again. */
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		revalidate();
		repaint();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		setUI(new SpanTableUI());
	}

	/** The span covering a cell, in view coordinates, or null. */
	public CellSpan getCellSpanAt(int row, int column) {
		if (column < 0 || column >= getColumnCount())
			return null;
		TableModel m = getModel();
		int col = convertColumnIndexToModel(column);
		CellSpan s = null;
		if (m instanceof DefaultSpanTableModel) {
			if (((DefaultSpanTableModel) m).isCellSpanOn())
				s = ((DefaultSpanTableModel) m).getCellSpanAt(row, col);
		} else if (m instanceof DefaultTableModelWrapper)
			s = ((DefaultTableModelWrapper) m).getCellSpanAt(row, col);
		if (s == null || (s.getRowSpan() <= 1 && s.getColumnSpan() <= 1))
			return null;
		int c = convertColumnIndexToView(s.getColumn());
		if (c < 0)
			return null;
		return c == s.getColumn() ? s : new CellSpan(s.getRow(), c, s.getRowSpan(), s.getColumnSpan());
	}

	@Override
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		CellSpan s = getCellSpanAt(row, column);
		if (s == null)
			return super.getCellRect(row, column, includeSpacing);
		int lastRow = Math.min(s.getRow() + s.getRowSpan(), getRowCount()) - 1;
		int lastCol = Math.min(s.getColumn() + s.getColumnSpan(), getColumnCount()) - 1;
		Rectangle r = super.getCellRect(s.getRow(), s.getColumn(), includeSpacing);
		return r.union(super.getCellRect(lastRow, lastCol, includeSpacing));
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		CellSpan s = getCellSpanAt(row, column);
		if (s != null)
			return super.editCellAt(s.getRow(), s.getColumn(), e);
		return super.editCellAt(row, column, e);
	}

	/** Paints every visible cell once, a span at its merged bounds. */
	private class SpanTableUI extends BasicTableUI {
		@Override
		public void paint(Graphics g, JComponent c) {
			Rectangle clip = g.getClipBounds();
			if (getRowCount() <= 0 || getColumnCount() <= 0 || clip == null) {
				super.paint(g, c);
				return;
			}
			int r0 = rowAtPoint(clip.getLocation()), r1 = rowAtPoint(new Point(clip.x, clip.y + clip.height - 1));
			if (r0 < 0)
				r0 = 0;
			if (r1 < 0)
				r1 = getRowCount() - 1;
			int ca = columnAtPoint(clip.getLocation()), cb = columnAtPoint(new Point(clip.x + clip.width - 1, clip.y));
			int c0 = Math.min(ca, cb), c1 = Math.max(ca, cb);
			if (c0 < 0)
				c0 = 0;
			if (c1 < 0 || ca < 0 || cb < 0)
				c1 = getColumnCount() - 1;
			Set<Long> done = new HashSet<Long>();
			for (int r = r0; r <= r1; r++)
				for (int col = c0; col <= c1; col++) {
					CellSpan s = getCellSpanAt(r, col);
					int ar = s == null ? r : s.getRow(), ac = s == null ? col : s.getColumn();
					if (s != null && !done.add(((long) ar << 32) | ac))
						continue;
					paintOne(g, ar, ac);
				}
			rendererPane.removeAll();
		}

		private void paintOne(Graphics g, int row, int column) {
			Rectangle r = getCellRect(row, column, true);
			g.setColor(getGridColor());
			if (getShowHorizontalLines())
				g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
			if (getShowVerticalLines())
				g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
			Rectangle cell = getCellRect(row, column, false);
			if (isEditing() && getEditingRow() == row && getEditingColumn() == column) {
				Component editor = getEditorComponent();
				editor.setBounds(cell);
				editor.validate();
				return;
			}
			Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
			rendererPane.paintComponent(g, comp, table, cell.x, cell.y, cell.width, cell.height, true);
		}
	}
}
