/*
 * Shows an IoMapModel in a scroll pane: the label column sits in the row-header table and the I/O
 * cells sit in the main table, where cells can be selected one by one, not only as a block.
 * Because the label column is split off, main-table column j is model column j+1, and every lookup
 * here adds 1. Clicking a cell pulses its object on the event bus, and a right-click opens a menu
 * for one or several selected I/Os. Selecting header rows selects those whole rows in the main
 * table and can open a line menu, and F5 reads fields of the selected I/O.
 */
package com.evreto.dream.console.views.io;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.TableScrollPane;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.IO;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.DeviceObject;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class IoMapPane extends TableScrollPane {

	private CellStyleTable headerTable;
	private CellStyleTable mainTable;
	private IoMapModel model;

	public IoMapPane(IoMapModel iomodel) {
		super(iomodel, true);

		model = iomodel;
		// An empty model gets a listener so the pane resizes and repacks once rows arrive, for
		// example after a target change.
		if (iomodel.getRowCount() == 0)
			model.addTableModelListener(new IoModelListener());
		headerTable = (CellStyleTable) getRowHeaderTable();
		if (headerTable.getColumnModel().getColumnCount() > 0)
			headerTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		headerTable.addMouseListener(new HeaderTableMouseAdapter());
		headerTable.setFillsBottom(false);

		mainTable = (CellStyleTable) getMainTable();
		mainTable.setCellSelectionEnabled(true);
		mainTable.setNonContiguousCellSelection(true);
		mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Rows are twice the font size high.
		mainTable.setRowHeight(mainTable.getFont().getSize() * 2);

		mainTable.addMouseListener(new MainTableMouseAdapter());
		mainTable.addKeyListener(new MainTableKeyAdapter());

		// Height covers every row plus one extra row; e.g. 5 rows of 24 px give 144 px. The width
		// of 10 is only a minimum and leaves the rest to the layout.
		int height = getRowCount() * mainTable.getRowHeight() + mainTable.getRowHeight();
		setPreferredSize(new Dimension(10, height));
		packAll();
	}

	public void activate(boolean activate) {
		model.activate(activate);
	}

	/**
	 * Switches between fitting all columns to the width and no auto-resize, repacks, and returns
	 * true when columns now fill the width.
	 */
	public boolean togglePacking() {
		int mode = mainTable.getAutoResizeMode();
		mainTable.setAutoResizeMode(
				mode == JTable.AUTO_RESIZE_ALL_COLUMNS ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_ALL_COLUMNS);
		packAll();
		return mainTable.getAutoResizeMode() == JTable.AUTO_RESIZE_ALL_COLUMNS;
	}

	public boolean isPacked() {
		return mainTable.getAutoResizeMode() == JTable.AUTO_RESIZE_ALL_COLUMNS;
	}

	/**
	 * The header is repacked because label widths change when names are switched on or off.
	 */
	public boolean toggleNames() {
		model.setUseNames(!model.isUseNames());
		Tables.packTable(headerTable, 2);
		return model.isUseNames();
	}

	public boolean isUseNames() {
		return model.isUseNames();
	}

	/**
	 * Collects I/Os from selected cells in row-major order, turning main-table columns into model
	 * columns by adding 1; selected cells with no I/O are skipped.
	 */
	private List<IO> getSelectedIos() {
		List<IO> ios = Lists.newArrayList();
		for (int row = 0; row < model.getRowCount(); row++)
			for (int col = 0; col < model.getColumnCount(); col++) {
				if (mainTable.isCellSelected(row, col)) {
					IO io = model.getIoObject(row, col + 1);
					if (io != null) {
						ios.add(io);
					}
				}
			}
		return ios;
	}

	/**
	 * Every table is built as a CellStyleTable so the model's cell styles apply; the casts in the
	 * constructor rely on this.
	 */
	@Override
	protected JTable createTable(TableModel model, boolean sortable, int type) {
		JTable table = new CellStyleTable();
		table.setModel(model);
		return table;
	}

	class IoModelListener implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			int height = getRowCount() * mainTable.getRowHeight() + mainTable.getRowHeight();
			setPreferredSize(new Dimension(10, height));
			packAll();
		}
	}

	class MainTableMouseAdapter extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			headerTable.clearSelection();
		}

		/**
		 * A left-click only pulses the object. A right-click on a cell that is part of a selection
		 * of two or more opens one menu for all of them. Otherwise the clicked cell becomes the
		 * only selection and its own menu opens, e.g. a right-click on an unselected cell replaces
		 * a three-cell selection.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			headerTable.getSelectionModel().clearSelection();
			int row = mainTable.rowAtPoint(e.getPoint());
			int col = mainTable.columnAtPoint(e.getPoint());
			IO io = model.getIoObject(row, col + 1);
			if (io == null)
				return;

			BusEvents.pulse(io.getId());

			if (!SwingUtilities.isRightMouseButton(e))
				return;

			List<IO> ios = getSelectedIos();

			if (!ios.isEmpty() && ios.size() != 1 && ios.contains(io)) {
				// some items & more than one selected
				JPopupMenu menu = Menus.createContextMenu(ios);
				if (menu != null) {
					menu.show(mainTable, e.getX(), e.getY());
				}
				return;
			}
			BusEvents.pulse(io.getId());
			mainTable.changeSelection(row, col, false, false);
			headerTable.clearSelection();

			JPopupMenu menu = Menus.createContextMenu((DeviceObject) io);
			menu.show(mainTable, e.getX(), e.getY());
		}
	}

	/**
	 * A right-click first selects the row under the pointer. Header row selection is then copied
	 * into the main table by adding every column of each selected row. Auto-scroll is off during
	 * the loop so the table does not scroll to each changed cell, and is restored after.
	 */
	class HeaderTableMouseAdapter extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent e) {

			// handle selection
			if (Helper.isRightClick(e)) {
				int row = headerTable.rowAtPoint(e.getPoint());
				if (row != -1)
					changeSelection(row, 0, false, false);
			}

			int[] rows = headerTable.getSelectedRows();
			mainTable.clearSelection();
			boolean autoScroll = mainTable.getAutoscrolls();
			mainTable.setAutoscrolls(false);
			for (int row : rows) {
				for (int i = 0; i < mainTable.getColumnCount(); i++) {
					mainTable.changeSelection(row, i, true, false);
				}
			}
			mainTable.setAutoscrolls(autoScroll);

			// menu
			if (Helper.isRightClick(e)) {
				int row = headerTable.rowAtPoint(e.getPoint());
				// Only LINE containers get a context menu from the header.
				if (row != -1 && model.getContainerType(row).equals(ObjectType.LINE)) {
					JPopupMenu menu = Menus.createContextMenu(model.getContainerId(row));
					menu.show(headerTable, e.getX(), e.getY());
				}
			}
		}
	}

	class MainTableKeyAdapter extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			// Uses the lowest selected row and column indexes, and consumes the key only when they
			// hold an I/O, so other F5 handling still runs otherwise.
			if (e.getKeyCode() == KeyEvent.VK_F5) {
				if (mainTable.getSelectionModel().isSelectionEmpty())
					return;
				int col = mainTable.getSelectedColumn();
				int row = mainTable.getSelectedRow();
				IO io = model.getIoObject(row, col + 1);
				if (io == null)
					return;
				e.consume();
				new ReadFieldsAction((DeviceObject) io, null).execute();
			} else
				super.keyPressed(e);
		}
	}

	public void packAll() {
		Tables.packTable(mainTable, 2);
		Tables.packTable(headerTable, 2);
	}
}
