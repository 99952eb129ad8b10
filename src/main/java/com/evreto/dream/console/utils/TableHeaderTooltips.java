package com.evreto.dream.console.utils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import com.google.common.collect.Maps;

/**
 * Shows a tooltip per column on a table header. Add it to the header as a mouse motion listener
 * and give each column its text with setToolTip.
 */
public class TableHeaderTooltips extends MouseMotionAdapter {

	private Map<TableColumn, String> tips = Maps.newHashMap();
	private TableColumn current;

	public void setToolTip(TableColumn column, String tooltip) {
		if (tooltip == null) {
			tips.remove(column);
		} else {
			tips.put(column, tooltip);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		JTableHeader header = (JTableHeader) e.getSource();
		int index = header.getColumnModel().getColumnIndexAtX(e.getX());
		TableColumn column = index >= 0 ? header.getColumnModel().getColumn(index) : null;
		// Only a change of column updates the text, so the tooltip does not flicker.
		if (column != current) {
			header.setToolTipText(column != null ? tips.get(column) : null);
			current = column;
		}
	}
}
