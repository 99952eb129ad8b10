package com.evreto.dream.console.renderers;

import com.evreto.dream.console.converters.IONumber;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows I/O numbers; numbers already in use are drawn gray.
 */
@SuppressWarnings("serial")
public class IONumberListRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);
		if (value instanceof IONumber && ((IONumber) value).isUsed()) {
			label.setForeground(Color.GRAY);
		}
		return label;
	}
}
