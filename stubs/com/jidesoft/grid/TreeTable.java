// Stand-in for com.jidesoft.grid.TreeTable (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table over a {@link TreeTableModel}: the first model column shows each row indented by its
 * depth with an expand/collapse handle; a click on the handle (or a double click in that column)
 * expands or collapses the row.
 */
public class TreeTable extends SortableTable {
	private static final int INDENT = 16;
	private boolean hideRootHandles;

	public TreeTable() {
		super();
		installToggle();
	}

	public TreeTable(TableModel model) {
		super(model);
		installToggle();
	}

	@Override
	protected TableModel createSortableTableModel(TableModel model) {
		return new SortableTreeTableModel<Row>(model);
	}

	private TreeTableModel<?> treeModel() {
		return (TreeTableModel<?>) TableModelWrapperUtils.getActualTableModel(getModel(), TreeTableModel.class);
	}

	private Row rowAt(int row) {
		TreeTableModel<?> m = treeModel();
		return m == null ? null : m.getRowAt(getActualRowAt(row));
	}

	private static int level(Row row) {
		int level = 0;
		if (row instanceof Expandable)
			for (Expandable p = ((Expandable) row).getParent(); p != null; p = p.getParent())
				level++;
		return level;
	}

	private int handleX(Row row) {
		return (level(row) - (hideRootHandles ? 1 : 0)) * INDENT;
	}

	private void installToggle() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = rowAtPoint(e.getPoint()), column = columnAtPoint(e.getPoint());
				if (row < 0 || column < 0 || convertColumnIndexToModel(column) != 0)
					return;
				Row r = rowAt(row);
				if (!(r instanceof ExpandableRow) || !((ExpandableRow) r).hasChildren())
					return;
				int x = e.getX() - getCellRect(row, column, false).x - handleX(r);
				if (e.getClickCount() == 2 || (x >= 0 && x < INDENT))
					treeModel().expandRow((ExpandableRow) r, !((ExpandableRow) r).isExpanded());
			}
		});
	}

	public void expandAll() {
		if (treeModel() != null)
			treeModel().expandAll();
	}

	public void collapseAll() {
		if (treeModel() != null)
			treeModel().collapseAll();
	}

	public void setShowsRootHandles(boolean show) {
		hideRootHandles = !show;
		repaint();
	}

	/** No connecting lines are drawn in this table (indent and handles show the tree), so this changes nothing. */
	public void setShowTreeLines(boolean show) {
	}

	/** As {@link #setShowTreeLines(boolean)}: no lines are drawn. */
	public void setShowLeafNodeTreeLines(boolean show) {
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (convertColumnIndexToModel(column) == 0 && c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			Border b = jc.getBorder();
			if (b instanceof CompoundBorder && ((CompoundBorder) b).getOutsideBorder() instanceof HandleBorder)
				b = ((CompoundBorder) b).getInsideBorder();
			Row r = rowAt(row);
			if (r != null)
				jc.setBorder(new CompoundBorder(new HandleBorder(r), b));
		}
		return c;
	}

	/** Indents a tree cell and paints the row's expand/collapse handle. */
	private class HandleBorder implements Border {
		private final Row row;

		HandleBorder(Row row) {
			this.row = row;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			if (!(row instanceof Expandable) || !((Expandable) row).hasChildren() || (hideRootHandles && level(row) == 0))
				return;
			Icon icon = UIManager.getIcon(((Expandable) row).isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
			if (icon != null) {
				Rectangle r = new Rectangle(x + handleX(row), y, INDENT, height);
				icon.paintIcon(c, g, r.x + (INDENT - icon.getIconWidth()) / 2, r.y + (height - icon.getIconHeight()) / 2);
			}
		}

		public Insets getBorderInsets(Component c) {
			return new Insets(0, Math.max(0, handleX(row) + INDENT), 0, 0);
		}

		public boolean isBorderOpaque() {
			return false;
		}
	}
}
