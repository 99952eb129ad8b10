package com.evreto.dream.console.utils;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column sizing and small behaviours shared by the console's tables. Widths are measured with the
 * table's own renderers, so packed columns fit what is shown; margin is added on each side.
 */
public class Tables {

	/**
	 * Sizes every column to its widest cell or header.
	 */
	public static void packTable(JTable table, int margin) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			packColumn(table, col, margin, true);
		}
	}

	/**
	 * Sizes every column to its widest cell, ignoring the headers.
	 */
	public static void packHeadlessTable(JTable table, int margin) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			packColumn(table, col, margin, false);
		}
	}

	public static void packHeadlessColumn(JTable table, int col, int margin) {
		packColumn(table, col, margin, false);
	}

	/**
	 * Sizes a column to its widest cell or header and fixes that width.
	 */
	public static void packColumnNonResizable(JTable table, int col, int margin) {
		if (col < 0 || col >= table.getColumnCount()) {
			return;
		}
		int width = packColumn(table, col, margin, true);
		TableColumn column = table.getColumnModel().getColumn(col);
		column.setMinWidth(width);
		column.setMaxWidth(width);
		column.setResizable(false);
	}

	/**
	 * Widens every column narrower than width.
	 */
	public static void ensureMinimumWidth(JTable table, int width) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			column.setMinWidth(width);
			if (column.getPreferredWidth() < width) {
				column.setPreferredWidth(width);
			}
		}
	}

	/**
	 * Scrolls the cell into view, selecting it when select is set.
	 */
	public static void ensureCellVisible(JTable table, int row, int col, boolean select) {
		if (row < 0 || row >= table.getRowCount() || col < 0 || col >= table.getColumnCount()) {
			return;
		}
		if (select) {
			table.changeSelection(row, col, false, false);
		}
		Rectangle rect = table.getCellRect(row, col, true);
		table.scrollRectToVisible(rect);
	}

	/**
	 * F2 and ENTER start editing the selected cell; ESCAPE cancels an edit in progress.
	 */
	@SuppressWarnings("serial")
	public static void installEditingKeys(final JTable table) {
		AbstractAction edit = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				if (row >= 0 && col >= 0 && table.editCellAt(row, col)) {
					Component editor = table.getEditorComponent();
					if (editor != null) {
						editor.requestFocusInWindow();
					}
				}
			}
		};
		AbstractAction cancel = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().cancelCellEditing();
				}
			}
		};
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "startEditing");
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
		table.getActionMap().put("startEditing", edit);
		table.getActionMap().put("cancelEditing", cancel);
	}

	/**
	 * Sets the preferred width of a view column and returns it.
	 */
	private static int packColumn(JTable table, int col, int margin, boolean header) {
		if (col < 0 || col >= table.getColumnCount()) {
			return 0;
		}
		TableColumn column = table.getColumnModel().getColumn(col);
		int width = 0;

		if (header) {
			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null && table.getTableHeader() != null) {
				renderer = table.getTableHeader().getDefaultRenderer();
			}
			if (renderer != null) {
				Component comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
				width = comp.getPreferredSize().width;
			}
		}

		for (int row = 0; row < table.getRowCount(); row++) {
			Component comp = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
			width = Math.max(width, comp.getPreferredSize().width + table.getIntercellSpacing().width);
		}

		width += 2 * margin;
		column.setPreferredWidth(width);
		if (column.getMinWidth() > width) {
			column.setMinWidth(width);
		}
		if (column.getMaxWidth() < width) {
			column.setMaxWidth(width);
		}
		return width;
	}
}
