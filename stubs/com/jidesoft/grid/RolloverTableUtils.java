// Stand-in for com.jidesoft.grid.RolloverTableUtils (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Makes a cell whose renderer is a {@link CellRolloverSupport} editable while the mouse is over it. */
public class RolloverTableUtils {
	public static void install(final JTable table) {
		MouseAdapter rollover = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint()), column = table.columnAtPoint(e.getPoint());
				if (table.isEditing() && (table.getEditingRow() != row || table.getEditingColumn() != column))
					table.getCellEditor().stopCellEditing();
				if (row < 0 || column < 0 || table.isEditing())
					return;
				TableCellRenderer r = table.getCellRenderer(row, column);
				if (r instanceof CellRolloverSupport && ((CellRolloverSupport) r).isRollover(table, e, row, column))
					table.editCellAt(row, column);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (table.isEditing() && !table.contains(e.getPoint()))
					table.getCellEditor().stopCellEditing();
			}
		};
		table.addMouseMotionListener(rollover);
		table.addMouseListener(rollover);
	}
}
