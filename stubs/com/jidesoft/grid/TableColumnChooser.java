// Stand-in for com.jidesoft.grid.TableColumnChooser (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Hides and shows table columns by model index, keeping the hidden columns for their return. */
public class TableColumnChooser {
	private static final String HIDDEN = "TableColumnChooser.hidden";

	@SuppressWarnings("unchecked")
	private static Map<Integer, TableColumn> hidden(JTable table) {
		Map<Integer, TableColumn> map = (Map<Integer, TableColumn>) table.getClientProperty(HIDDEN);
		if (map == null)
			table.putClientProperty(HIDDEN, map = new TreeMap<Integer, TableColumn>());
		return map;
	}

	public static void hideColumn(JTable table, int modelColumn) {
		TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn c = cm.getColumn(i);
			if (c.getModelIndex() == modelColumn) {
				hidden(table).put(modelColumn, c);
				cm.removeColumn(c);
				return;
			}
		}
	}

	public static void hideColumns(JTable table, int[] modelColumns) {
		for (int c : modelColumns)
			hideColumn(table, c);
	}

	/** Puts a hidden column back, before the first shown column of a higher model index. */
	public static void showColumn(JTable table, int modelColumn) {
		TableColumn c = hidden(table).remove(modelColumn);
		if (c == null)
			return;
		TableColumnModel cm = table.getColumnModel();
		cm.addColumn(c);
		int to = cm.getColumnCount() - 1;
		for (int i = 0; i < cm.getColumnCount() - 1; i++)
			if (cm.getColumn(i).getModelIndex() > modelColumn) {
				to = i;
				break;
			}
		cm.moveColumn(cm.getColumnCount() - 1, to);
	}

	public static boolean isVisibleColumn(JTable table, int modelColumn) {
		return !hidden(table).containsKey(modelColumn);
	}

	/** The model indices of the hidden columns, ascending. */
	public static int[] getAllHiddenColumns(JTable table) {
		int[] result = new int[hidden(table).size()];
		int i = 0;
		for (int c : hidden(table).keySet())
			result[i++] = c;
		return result;
	}
}
