package com.evreto.dream.console.renderers;

import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.data.SystemEvent;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a system event cell as the event's time, in its target's time zone.
 */
@SuppressWarnings("serial")
public class SystemEventTimeRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Object text = value instanceof SystemEvent ? Helper.systemEvent2Time((SystemEvent) value) : value;
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
