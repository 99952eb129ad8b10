// Stand-in for com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/** Adds a check item per model column to the header menu, to show or hide that column. */
public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {
	private int[] hiddenColumns = new int[0];

	/** Model columns the menu never offers. */
	public void setHiddenColumns(int[] columns) {
		hiddenColumns = columns == null ? new int[0] : columns.clone();
	}

	public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int column) {
		final JTable table = header.getTable();
		for (int c = 0; c < table.getModel().getColumnCount(); c++) {
			boolean offered = true;
			for (int h : hiddenColumns)
				offered &= h != c;
			if (!offered)
				continue;
			final int modelColumn = c;
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(table.getModel().getColumnName(c), TableColumnChooser.isVisibleColumn(table, c));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (item.isSelected())
						TableColumnChooser.showColumn(table, modelColumn);
					else if (table.getColumnCount() > 1)
						TableColumnChooser.hideColumn(table, modelColumn);
				}
			});
			popup.add(item);
		}
	}
}
