/*
 * Draws table cell text as JIDE styled text that wraps over two to five lines. When it is built
 * with a positive preferred row height, each render also resizes the table row. The new height is
 * the preferred height times the number of column widths the text spans, taking the largest value
 * over every column of that row that uses this same renderer instance.
 */
package com.evreto.dream.console.renderers;

import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

public class StyledTextCellRenderer extends StyledTableCellRenderer {
	/**
	 * Zero, the default from the no-argument constructor, turns off all row resizing.
	 */
	private int preferredRowHeigh = 0;

	private Border border;

	private FontMetrics fontMetrics;

	public StyledTextCellRenderer() {
		this(0);
	}

	public StyledTextCellRenderer(int rh) {
		preferredRowHeigh = rh;
		border = BorderFactory.createEmptyBorder(0, 4, 0, 4);
		// Metrics are read once from the font current at construction and used for every later
		// width measurement.
		fontMetrics = getFontMetrics(getFont());
	}

	@Override
	protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.customizeStyledLabel(table, value, isSelected, hasFocus, row, column);

		// Re-parses the text the superclass just set, so styling markup in the value takes effect.
		StyledLabelBuilder.setStyledText(this, getText());

		setBorder(border);
		setIcon(null);
		setLineWrap(true);
		setRows(2);
		setMaxRows(5);

		if (preferredRowHeigh > 0) {
			int columnWidth = table.getColumnModel().getColumn(column).getWidth();
			int stringWidth = fontMetrics.stringWidth(getText());

			int rowHeight = preferredRowHeigh;

			if (stringWidth > columnWidth) {
				// For example, with a preferred height of 20, text 250px wide and a 100px column,
				// 250 / 100 = 2, so the height is 20 * 3 = 60.
				rowHeight = preferredRowHeigh * (1 + stringWidth / columnWidth);
			}

			// The row must fit the tallest cell of every column that this renderer draws in it.
			for (int c = 0; c < table.getColumnCount(); c++) {
				if (c != column && table.getCellRenderer(row, c) == this) {
					rowHeight = Math.max(rowHeight, heightFor(table.getValueAt(row, c), table.getColumnModel().getColumn(c).getWidth()));
				}
			}

			// The row is only set when the height differs, because setRowHeight makes the table
			// lay out and repaint again, which would render this cell again.
			if (rowHeight != table.getRowHeight(row)) {
				table.setRowHeight(row, rowHeight);

				System.err.println(String.format("%d x %d = %d", row, column, rowHeight));
			}
		}

	}

	/**
	 * Uses the same width-to-height rule as customizeStyledLabel, with a null value measured as
	 * empty text.
	 */
	private int heightFor(Object value, int columnWidth) {
		int stringWidth = fontMetrics.stringWidth(value == null ? "" : value.toString());
		return stringWidth > columnWidth ? preferredRowHeigh * (1 + stringWidth / columnWidth) : preferredRowHeigh;
	}
}
