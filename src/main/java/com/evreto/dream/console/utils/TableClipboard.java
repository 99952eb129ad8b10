/*
 * Adds copy and paste of rectangular cell ranges to a JTable through the system clipboard. The
 * constructor binds Ctrl+C and Ctrl+Insert to "Copy" and Ctrl+V and Shift+Insert to "Paste" while
 * the table has focus, all routed to actionPerformed. Copy packs the selected block into Cell
 * objects whose row and column are relative to the block's top-left corner, inside a
 * TransferableList. Paste reads that list back and writes each value at the same offset from the
 * first selected cell, or spreads a single copied value over the whole selection.
 */
package com.evreto.dream.console.utils;

import com.google.common.collect.Lists;
import com.evreto.dream.console.views.analysis.TransferableList;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * A helper class that provides clipboard support to tables (copy/paste cell
 * ranges from the table widget).
 *
 */
public class TableClipboard implements ActionListener {
	private Clipboard clipboard;
	private JTable table;

	public TableClipboard(JTable table) {
		this.table = table;

		KeyStroke copy1 = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false);
		KeyStroke copy2 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK, false);
		this.table.registerKeyboardAction(this, "Copy", copy1, JComponent.WHEN_FOCUSED);
		this.table.registerKeyboardAction(this, "Copy", copy2, JComponent.WHEN_FOCUSED);

		KeyStroke paste1 = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false);
		KeyStroke paste2 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK, false);
		this.table.registerKeyboardAction(this, "Paste", paste1, JComponent.WHEN_FOCUSED);
		this.table.registerKeyboardAction(this, "Paste", paste2, JComponent.WHEN_FOCUSED);

		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	public JTable getJTable() {
		return table;
	}

	/**
	 * Key bindings stay on the table given to the constructor; only the table that later copy and
	 * paste read from and write to changes.
	 */
	public void setJTable(JTable table) {
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().compareTo("Copy") == 0) {
			/**
			 * clipboard copy
			 */
			// select contiguous cells only
			// show dialog if the selection is invalid
			int numcols = table.getSelectedColumnCount();
			int numrows = table.getSelectedRowCount();
			int[] rowsselected = table.getSelectedRows();
			int[] colsselected = table.getSelectedColumns();

			// The block must be both gap-free and fully counted: rows {2, 3, 5} give a count of 3
			// but a span of 5 - 2 = 3 rather than 2, so that selection is rejected, as is an empty
			// one.
			if ((rowsselected.length == 0) || (colsselected.length == 0)
					|| !((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0]) && (numrows == rowsselected.length)
					&& (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0]) && (numcols == colsselected.length))) {
				OptionPane.showMessageDialog(null, "Please select contiguous cells for clipboard operations", "Wrong selection", JOptionPane.ERROR_MESSAGE);
				return;
			}

			List<Cell> cells = Lists.newArrayList();
			TransferableList txlist = new TransferableList(cells);

			// Offsets start at zero for the block's top-left cell: copying rows {1, 2} and columns
			// {4, 5, 6} yields six cells from (0, 0) to (1, 2).
			for (int row = 0; row < numrows; row++) {
				for (int col = 0; col < numcols; col++) {
					cells.add(new Cell(row, col, table.getValueAt(rowsselected[row], colsselected[col])));
				}
			}

			clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(txlist, null);
		}

		if (e.getActionCommand().compareTo("Paste") == 0) {
			int[] selectedRows = table.getSelectedRows();
			int[] selectedCols = table.getSelectedColumns();

			try {
				// Clipboard content of another type, for example plain text from another program,
				// fails here and is caught by the outer handler, so nothing is pasted.
				@SuppressWarnings("unchecked")
				List<Cell> cells = (List<Cell>) clipboard.getContents(this).getTransferData(TransferableList.FLAVOR);

				// Paste single value to multiple selected rows/columns
				if ((cells.size() == 1) && ((selectedRows.length > 1) || (selectedCols.length > 1))) {
					Object value = cells.get(0).getObject();
					for (int row : selectedRows) {
						for (int col : selectedCols) {
							table.setValueAt(value, row, col);
						}
					}
					return;
				}

				// An empty selection makes this index fail, which the outer handler catches so
				// nothing is pasted.
				int startRow = selectedRows[0];
				int startCol = selectedCols[0];

				for (Cell cell : cells) {
					// Each cell is written separately, so a target past the table edge fails alone
					// and the rest of the block is still pasted.
					try {
						table.setValueAt(cell.getObject(), startRow + cell.getRow(), startCol + cell.getCol());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
