package com.evreto.dream.console.renderers;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A plain cell renderer that keeps some space between the text and the cell edges.
 */
@SuppressWarnings("serial")
public class PaddedTableCellRenderer extends DefaultTableCellRenderer {

	private static final Border PADDING = BorderFactory.createEmptyBorder(0, 5, 0, 5);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
		label.setBorder(BorderFactory.createCompoundBorder(label.getBorder(), PADDING));
		return label;
	}
}
