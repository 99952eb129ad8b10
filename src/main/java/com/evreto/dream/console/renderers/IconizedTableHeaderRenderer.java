package com.evreto.dream.console.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A column header showing an icon before its text (such as a pencil on editable columns).
 */
@SuppressWarnings("serial")
public class IconizedTableHeaderRenderer extends DefaultTableCellRenderer {

	private Icon icon;

	public IconizedTableHeaderRenderer(Icon icon) {
		this.icon = icon;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false,
				row, column);
		JTableHeader header = table != null ? table.getTableHeader() : null;
		if (header != null) {
			label.setForeground(header.getForeground());
			label.setBackground(header.getBackground());
			label.setFont(header.getFont());
		}
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		label.setIcon(icon);
		return label;
	}
}
