// Stand-in for com.jidesoft.grid.NestedTableHeader (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

/** A table header that paints titled column groups in rows above the column titles, and styled column names. */
public class NestedTableHeader extends JTableHeader {
	private List<TableColumnGroup> groups;
	/** The header's table when it is a {@link JideTable} (its header tool tips and fill painting). */
	protected JideTable table;

	public NestedTableHeader(TableColumnModel columnModel) {
		super(columnModel);
		showStyledNames(this);
	}

	/** The header shows column names written in styled-label markup, such as "{Name:b}", styled. */
	static void showStyledNames(JTableHeader header) {
		final TableCellRenderer plain = header.getDefaultRenderer();
		header.setDefaultRenderer(new TableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
				Component c = plain.getTableCellRendererComponent(table, value, selected, focus, row, column);
				if (!(value instanceof String) || !((String) value).startsWith("{") || !(c instanceof JLabel))
					return c;
				StyledLabel label = StyledLabelBuilder.createStyledLabel((String) value);
				label.setLineWrap(true);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setFont(c.getFont());
				label.setOpaque(c.isOpaque());
				label.setBackground(c.getBackground());
				label.setBorder(((JLabel) c).getBorder());
				return label;
			}
		});
	}

	@Override
	public void setTable(JTable table) {
		super.setTable(table);
		this.table = table instanceof JideTable ? (JideTable) table : null;
	}

	private List<TableColumnGroup> groups() {
		if (groups == null)
			groups = new ArrayList<TableColumnGroup>();
		return groups;
	}

	public void addColumnGroup(TableColumnGroup group) {
		groups().add(group);
		resizeAndRepaint();
	}

	public void clearColumnGroups() {
		groups().clear();
		resizeAndRepaint();
	}

	@Override
	public void updateUI() {
		setUI(new NestedHeaderUI());
	}

	private int depth() {
		int d = 0;
		for (TableColumnGroup g : groups())
			d = Math.max(d, g.depth());
		return d;
	}

	private class NestedHeaderUI extends BasicTableHeaderUI {
		@Override
		public Dimension getPreferredSize(JComponent c) {
			Dimension d = super.getPreferredSize(c);
			// Every column title counts, as a styled one may take more lines than the first.
			TableColumnModel cm = getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn column = cm.getColumn(i);
				TableCellRenderer renderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : getDefaultRenderer();
				d.height = Math.max(d.height, renderer.getTableCellRendererComponent(getTable(), column.getHeaderValue(), false, false, -1, i).getPreferredSize().height);
			}
			d.height *= depth() + 1;
			return d;
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			TableColumnModel cm = getColumnModel();
			int rowHeight = getHeight() / (depth() + 1);
			for (int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn column = cm.getColumn(i);
				int level = 0;
				for (TableColumnGroup group : groups())
					level = Math.max(level, group.levelsAbove(column));
				Rectangle r = getHeaderRect(i);
				r.y = level * rowHeight;
				r.height = getHeight() - r.y;
				TableCellRenderer renderer = column.getHeaderRenderer() != null ? column.getHeaderRenderer() : getDefaultRenderer();
				paintCell(g, renderer, r, column.getHeaderValue(), i);
			}
			for (TableColumnGroup group : groups())
				paintGroup(g, group, 0, rowHeight);
			rendererPane.removeAll();
		}

		private void paintGroup(Graphics g, TableColumnGroup group, int level, int rowHeight) {
			List<TableColumn> columns = new ArrayList<TableColumn>();
			group.collectColumns(columns);
			Rectangle r = null;
			TableColumnModel cm = getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++)
				if (columns.contains(cm.getColumn(i)))
					r = r == null ? getHeaderRect(i) : r.union(getHeaderRect(i));
			if (r == null)
				return;
			r.y = level * rowHeight;
			r.height = rowHeight;
			paintCell(g, getDefaultRenderer(), r, group.getHeaderValue(), -1);
			for (Object child : group.children)
				if (child instanceof TableColumnGroup)
					paintGroup(g, (TableColumnGroup) child, level + 1, rowHeight);
		}

		private void paintCell(Graphics g, TableCellRenderer renderer, Rectangle r, Object value, int column) {
			Component comp = renderer.getTableCellRendererComponent(getTable(), value, false, false, -1, column);
			rendererPane.paintComponent(g, comp, header, r.x, r.y, r.width, r.height, true);
		}
	}
}
