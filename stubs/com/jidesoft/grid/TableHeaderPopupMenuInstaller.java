// Stand-in for com.jidesoft.grid.TableHeaderPopupMenuInstaller (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/** Shows a popup menu, filled by its customizers, on a right click in a table's header. */
public class TableHeaderPopupMenuInstaller {
	private final JTable table;
	private final List<TableHeaderPopupMenuCustomizer> customizers = new ArrayList<TableHeaderPopupMenuCustomizer>();
	private final MouseAdapter listener;

	public TableHeaderPopupMenuInstaller(JTable table) {
		this.table = table;
		table.getTableHeader().addMouseListener(listener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				show(e);
			}
		});
	}

	private void show(MouseEvent e) {
		if (!e.isPopupTrigger() || customizers.isEmpty())
			return;
		JTableHeader header = table.getTableHeader();
		JPopupMenu popup = new JPopupMenu();
		for (TableHeaderPopupMenuCustomizer c : customizers)
			c.customizePopupMenu(header, popup, header.columnAtPoint(e.getPoint()));
		if (popup.getComponentCount() > 0)
			popup.show(header, e.getX(), e.getY());
	}

	public void uninstallListeners() {
		table.getTableHeader().removeMouseListener(listener);
	}

	public void addTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
		customizers.add(customizer);
	}
}
