/*
 * Builds a plan-wizard panel where the user assembles a program's valve sequence by dragging
 * valves from a map-like table and groups from a groups table onto a one-row sequence table. Two
 * transfer handlers export the dragged items as lists of IDs. The sequence table's drop target
 * reads each list and routes it to valvesDropped or groupDropped, which apply device length limits
 * and option-gated rules before adding a unit to the SequenceModel. Keyboard shortcuts and a
 * right-click menu edit the sequence afterwards, and each edit repaints the valves table. The
 * constructor must call initComponents first, because all later setup uses the tables and labels
 * it creates.
 */
package com.evreto.dream.console.views.plan.wizard;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.TableScrollPane;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.TransferableList;
import com.evreto.server.core.DeviceImage;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * DREAM plan wizard panel for sequencing program valves/groups.
 */
public class SequencePanel extends ProgramWizardPanel {
	/**
	 * The program being edited; its device ID decides the valve-count limits, the Sapir
	 * single-item drag rule and which device image supplies water sources.
	 */
	private Program program;
	/**
	 * Both tables come from the scroll pane built in createValvesPane, not from initComponents, so
	 * they stay null until that method has run.
	 */
	private CellStyleTable valvesTable, linesTable;
	/**
	 * Backs the one-row sequence table, where each column holds one unit; every edit path in this
	 * panel goes through this model.
	 */
	private SequenceModel sequenceModel;
	private ValvesMapModel valvesModel;
	private GroupsModel groupsModel;

	/**
	 * The setup order matters: initComponents creates sequenceTable and groupsTable, valvesTable
	 * exists only after createValvesPane, and the final packing and width calls need all three
	 * tables.
	 */
	public SequencePanel(Program program) {
		initComponents();

		label2.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		label3.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));

		// sequence table init

		this.program = program;
		sequenceModel = new SequenceModel(program);
		// Every model change re-packs the sequence table and restores its minimum column width of
		// 40, so edits made anywhere resize the strip without extra calls.
		sequenceModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				Tables.ensureMinimumWidth(sequenceTable, 40);
				Tables.packHeadlessTable(sequenceTable, 1);
			}
		});
		sequenceTable.setModel(sequenceModel);
		sequenceTable.setDropTarget(new SequenceDropTarget());
		sequenceTable.getTableHeader().setReorderingAllowed(false);
		// The sequence is a single row, so a column stands for a unit; selection is made by cell
		// or column, which is what the Delete and move shortcuts read.
		sequenceTable.setColumnSelectionAllowed(true);
		sequenceTable.setRowSelectionAllowed(false);
		sequenceTable.setCellSelectionEnabled(true);
		sequenceTable.setRowHeight(25);
		sequenceTable.setNonContiguousCellSelection(true);
		sequenceTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		sequenceTable.addMouseListener(new SequenceMouseAdapter());
		sequenceTable.getSelectionModel().addListSelectionListener(new SequenceSelectionListener());
		sequenceTable.getTableHeader().setPreferredSize(new Dimension(sequenceTable.getColumnModel().getTotalColumnWidth(), 23));
		sequenceTable.setTableHeader(null);

		// valves table init

		valvesModel = new ValvesMapModel(program);
		createValvesPane();

		// groups table init

		groupsModel = new GroupsModel(program.getDeviceID());
		groupsTable.setModel(groupsModel);
		groupsTable.getTableHeader().setReorderingAllowed(false);
		groupsTable.setColumnSelectionAllowed(false);
		groupsTable.setRowSelectionAllowed(false);
		groupsTable.setCellSelectionEnabled(true);
		groupsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		groupsTable.setRowHeight(25);
		groupsTable.setDragEnabled(true);
		groupsTable.setTransferHandler(new GroupsTransferHandler());
		groupsTable.setNonContiguousCellSelection(false);
		groupsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		groupsTable.getTableHeader().setPreferredSize(new Dimension(groupsTable.getColumnModel().getTotalColumnWidth(), 23));
		groupsTable.setTableHeader(null);

		Tables.packHeadlessTable(sequenceTable, 1);
		Tables.packHeadlessTable(valvesTable, 1);
		Tables.packHeadlessTable(groupsTable, 1);

		Tables.ensureMinimumWidth(sequenceTable, 40);
		Tables.ensureMinimumWidth(valvesTable, 30);
		Tables.ensureMinimumWidth(groupsTable, 40);

		// Starts with the first cell selected, so the Insert shortcut and the right-click menu,
		// which ignores clicks while nothing is selected, have a column to act on.
		sequenceTable.changeSelection(0, 0, false, false);
	}

	/**
	 * Builds a row-header scroll pane over valvesModel; the createTable override makes its tables
	 * CellStyleTable instances, which the casts on the main and row-header tables rely on.
	 */
	private void createValvesPane() {
		TableScrollPane pane = new TableScrollPane(valvesModel, false) {
			protected JTable createTable(TableModel model, boolean standard) {
				JTable table = new CellStyleTable();
				table.setModel(model);
				TableColumnModel columnModel = table.getColumnModel();
				columnModel.getColumnCount();
				return table;
			}
		};

		CellConstraints cc = new CellConstraints();

		// Row 5 is the only form row declared fill:default:grow, so the valves map takes all the
		// spare height.
		add(pane, cc.xy(2, 5));
		valvesTable = (CellStyleTable) pane.getMainTable();
		valvesTable.setModel(valvesModel);
		valvesTable.getTableHeader().setReorderingAllowed(false);
		valvesTable.setColumnSelectionAllowed(true);
		valvesTable.setRowSelectionAllowed(true);
		valvesTable.setNonContiguousCellSelection(true);
		valvesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		valvesTable.setRowHeight(20);
		valvesTable.setDragEnabled(true);
		valvesTable.setTransferHandler(new ValvesTransferHandler());
		valvesTable.setTableHeader(null);

		linesTable = (CellStyleTable) pane.getRowHeaderTable();
		linesTable.setTableHeader(null);
		linesTable.setColumnSelectionAllowed(false);
		linesTable.setRowSelectionAllowed(false);
		linesTable.setNonContiguousCellSelection(false);

		Tables.packHeadlessColumn(linesTable, 0, 2);
	}

	/**
	 * Adds number to the program's current sequence-valve count and warns past the device limit:
	 * 16 for Sapir, and 28 for Dream unless the long-groups option is on. For example, a Sapir
	 * program with 15 valves accepts one more (16) but not two (17); other device types are not
	 * limited here.
	 */
	private boolean checkSequenceLength(int column, int number) {
		DeviceType dt = program.getDeviceID().getDeviceType();
		int nofValves = program.getNofSequenceValves() + number;
		if (dt.isSapir() && nofValves > 16) {
			Dialogs.warn(this, "ProgramWizard.SequencePanel.TOO_MANY_VALVES", null);
			return false;
		}
		if (dt.isDream() && !Helper.isOptionEnabled(IDD.DREAM_LONG_GROUPS)) {
			if (nofValves > 28) {
				Dialogs.warn(this, "ProgramWizard.SequencePanel.TOO_MANY_VALVES", null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns dropped valve IDs into one unit at column, or warns and returns false. It runs the
	 * length check, looks each ID up in Context.getImage(), applies the reuse check, then picks
	 * the unit type from the valve count, whether the valves share a line, and the start-together
	 * and work-together options.
	 */
	private boolean valvesDropped(int column, List<ID> vids) {
		// check sequence length!

		if (!checkSequenceLength(column, vids.size())) {
			return false;
		}

		List<Valve> valves = Lists.newArrayList();
		for (ID vid : vids) {
			valves.add((Valve) Context.getImage().getObject(vid));
		}

		boolean reuseEnabled = Helper.isOptionEnabled(IDD.DREAM_SAME_VALVE);
		boolean orEnabled = Helper.isOptionEnabled(IDD.DREAM_TOGETHER);
		boolean andEnabled = Helper.isOptionEnabled(IDD.DREAM_UNNAMED_GROUPS);
		// sameLine is true unless Helper reports that the valves come from different lines; with
		// one valve it only matters in the multi-valve branches below.
		boolean sameLine = !Helper.areValvesFromDifferentLines(valves);

		// valve reuse

		if (!reuseEnabled) {
			// Without the reuse option, a single dropped valve that is already in the program
			// cancels the whole drop, so nothing is partly added.
			List<ID> ids = program.getParticipatingValves();
			for (Valve valve : valves) {
				if (ids.contains(valve.getId())) {
					Dialogs.warn(this, "ProgramWizard.SequencePanel.NO_VALVE_REUSE", "ProgramWizard.SequencePanel.DISABLED");
					return false;
				}
			}
		}

		// a single valve dropped

		if (valves.size() == 1) {
			// A lone valve always becomes a WORK_TOGETHER unit, whatever the options say.
			sequenceModel.addUnit(column, SequenceUnitType.WORK_TOGETHER, valves);
		}
		// but multiple valves dropped now...
		else {
			SequenceUnitType unitType;

			// same line, work-together not enabled

			if (sameLine && valves.size() > 1 && !andEnabled) {
				// Same-line valves without the work-together option can only start together, and
				// only if that option is on.
				if (!orEnabled) {
					Dialogs.warn(this, "ProgramWizard.SequencePanel.NO_TEMP_GROUPS", "ProgramWizard.SequencePanel.DISABLED");
					return false;
				}
				sequenceModel.addUnit(column, SequenceUnitType.START_TOGETHER, valves);
			}
			// or different lines!

			else if (!sameLine) {
				// Valves from different lines can only ever start together, so this branch needs
				// the start-together option and ignores the work-together one.
				if (!orEnabled) {
					Dialogs.warn(this, "ProgramWizard.SequencePanel.NO_TOGETHER", "ProgramWizard.SequencePanel.DISABLED");
					return false;
				}
				sequenceModel.addUnit(column, SequenceUnitType.START_TOGETHER, valves);
			}
			// it's either work-together or start-together

			else {
				// Reached with same-line valves while the work-together option is on;
				// WORK_TOGETHER is the default unless the start-together option also applies.
				unitType = SequenceUnitType.WORK_TOGETHER;

				if (orEnabled && andEnabled) {
					// it's up to the user now
					String[] options = { "ProgramWizard.SequencePanel.WT", "ProgramWizard.SequencePanel.ST" };
					// Index 0 is the first option, WT, and gives WORK_TOGETHER; any other result
					// gives START_TOGETHER.
					int result = Dialogs.chooseOption(this, "ProgramWizard.SequencePanel.WORK_OR_START", "msg.common.CONFIRM", options);
					unitType = result == 0 ? SequenceUnitType.WORK_TOGETHER : SequenceUnitType.START_TOGETHER;
				} else if (orEnabled && !andEnabled) {
					unitType = SequenceUnitType.START_TOGETHER;
				} else if (!orEnabled && andEnabled) {
					unitType = SequenceUnitType.WORK_TOGETHER;
				} else {
					// not reached: andEnabled always holds in this branch

					Dialogs.warn(this, "ProgramWizard.SequencePanel.NO_TOGETHER", "ProgramWizard.SequencePanel.DISABLED");
					return false;
				}

				// A work-together unit is capped at 28 valves even when checkSequenceLength
				// allowed more, for example on Dream with long groups enabled.
				if (unitType == SequenceUnitType.WORK_TOGETHER && vids.size() > 28) {
					Dialogs.warn(this, "ProgramWizard.SequencePanel.TOO_MANY_VALVES", null);
					return false;
				}

				sequenceModel.addUnit(column, unitType, valves);
			}
		}

		Tables.packHeadlessTable(sequenceTable, 1);
		// Scrolls so that the cell one column past the drop column is visible.
		Tables.ensureCellVisible(sequenceTable, 0, column + 1, true);

		// updateValvesSelection only repaints the valves table, so the map is redrawn against the
		// new sequence.
		updateValvesSelection();
		return true;
	}

	/**
	 * Adds a stored group as one unit. Unlike valve drops, there is no unit-type choice and no
	 * 28-valve work-together cap, only the length check and the reuse check over the group's
	 * valves.
	 */
	private boolean groupDropped(int column, ID gid) {
		ValveGroup group = (ValveGroup) Context.getImage().getObject(gid);

		if (!checkSequenceLength(column, group.getValveIDs().size())) {
			return false;
		}

		boolean reuseEnabled = Helper.isOptionEnabled(IDD.DREAM_SAME_VALVE);
		if (!reuseEnabled) {
			List<ID> ids = program.getParticipatingValves();
			for (Valve valve : group.getValves()) {
				if (ids.contains(valve.getId())) {
					Dialogs.warn(this, "ProgramWizard.SequencePanel.NO_VALVE_REUSE", "ProgramWizard.SequencePanel.DISABLED");
					return false;
				}
			}
		}

		sequenceModel.addUnit(column, group);
		Tables.packHeadlessTable(sequenceTable, 1);
		updateValvesSelection();
		return true;
	}

	private void updateValvesSelection() {
		valvesTable.repaint();
	}

	/**
	 * Handles Delete, Insert and Ctrl+Left or Ctrl+Right; the modifiers must equal CTRL_DOWN_MASK
	 * exactly, so Ctrl+Shift+Left does nothing. Each branch edits the model, moves the selection
	 * after the affected column, repaints the valves table and consumes the event so the table's
	 * own key bindings don't also act.
	 */
	private void sequenceTableKeyPressed(KeyEvent e) {
		// pressing DEL to delete columns!

		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			// All selected columns are removed in one model call, which may be non-contiguous.
			int[] cols = sequenceTable.getSelectedColumns();
			if (cols.length > 0) {
				sequenceModel.removeUnits(cols);
				// Selection moves to the first removed position, so the unit that now sits there
				// becomes the current one.
				sequenceTable.changeSelection(0, cols[0], false, false);
				valvesTable.repaint();
				e.consume();
			}
			return;
		}

		// pressing Ins for adding a placeholder!

		if (e.getKeyCode() == KeyEvent.VK_INSERT) {
			int col = sequenceTable.getSelectedColumn();
			sequenceModel.insertPlaceholder(col);
			sequenceTable.changeSelection(0, col, false, false);
			valvesTable.repaint();
			e.consume();
			return;
		}

		// when pressing CTRL+left, swap column with previous column!

		if (e.getKeyCode() == KeyEvent.VK_LEFT && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
			int col = sequenceTable.getSelectedColumn();
			sequenceModel.repositionUnit(col, -1);
			// Selection follows the moved unit to its new column.
			sequenceTable.changeSelection(0, col - 1, false, false);
			valvesTable.repaint();
			e.consume();
			return;
		}

		// when pressing CTRL+right, swap column with next column

		if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
			int col = sequenceTable.getSelectedColumn();
			sequenceModel.repositionUnit(col, 1);
			sequenceTable.changeSelection(0, col + 1, false, false);
			valvesTable.repaint();
			e.consume();
			return;
		}
	}

	/**
	 * Works only as a drag source: it exports the IDs of valves under the selected cells as a COPY
	 * and refuses every import, so nothing can be dropped onto the valves table.
	 */
	class ValvesTransferHandler extends TransferHandler {
		@Override
		protected Transferable createTransferable(JComponent component) {
			List<ID> selected = Lists.newArrayList();
			for (int row = 0; row <= valvesTable.getRowCount(); row++) {
				for (int col = 0; col <= valvesTable.getColumnCount(); col++) {
					if (valvesTable.isCellSelected(row, col)) {
						Valve valve = valvesModel.getValve(row, col);
						// Cells without a valve are skipped, so a selection of empty cells yields
						// an empty list.
						if (valve != null)
							selected.add(valve.getId());
					}
				}
			}

			// Returning null from createTransferable cancels the drag.
			if (selected.isEmpty()) {
				return null;
			}

			// Sapir devices accept only a single item per drag

			if (program.getDeviceID().getDeviceType().isSapir() && selected.size() != 1) {
				return null;
			}

			return new Droppings(selected);
		}

		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			return false;
		}

		@Override
		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY;
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			return false;
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
		}
	}

	/**
	 * Exports the selected groups the same way but scans only the rectangle between the lowest and
	 * highest selected row and column, which under single selection is one cell.
	 */
	class GroupsTransferHandler extends TransferHandler {
		@Override
		protected Transferable createTransferable(JComponent component) {
			List<ID> selected = Lists.newArrayList();
			int rowIndexStart = groupsTable.getSelectedRow();
			int rowIndexEnd = groupsTable.getSelectionModel().getMaxSelectionIndex();
			int colIndexStart = groupsTable.getSelectedColumn();
			int colIndexEnd = groupsTable.getColumnModel().getSelectionModel().getMaxSelectionIndex();

			for (int row = rowIndexStart; row <= rowIndexEnd; row++) {
				for (int col = colIndexStart; col <= colIndexEnd; col++) {
					if (groupsTable.isCellSelected(row, col)) {
						ValveGroup group = groupsModel.getGroup(row, col);
						if (group != null)
							selected.add(group.getId());
					}
				}
			}

			if (selected.isEmpty()) {
				return null;
			}

			// Sapir devices accept only a single item per drag

			if (program.getDeviceID().getDeviceType().isSapir() && selected.size() != 1) {
				return null;
			}

			return new Droppings(selected);
		}

		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			return false;
		}

		@Override
		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY;
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			return false;
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
		}
	}

	/**
	 * Carries the ID list under one flavor; getTransferData returns the list itself for that
	 * flavor and throws UnsupportedFlavorException for any other.
	 */
	class Droppings implements Transferable {

		public DataFlavor FLAVOR = new DataFlavor(ArrayList.class, "Valve");

		private DataFlavor[] flavors = { FLAVOR };
		private List<?> list;

		public Droppings(List<ID> list) {
			this.list = list;
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (flavor.equals(FLAVOR)) {
				return list;
			}
			throw new UnsupportedFlavorException(flavor);
		}

		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(FLAVOR);
		}
	}

	/**
	 * Replaces the sequence table's drop handling: dragOver gives feedback and drop performs the
	 * insert.
	 */
	class SequenceDropTarget extends DropTarget {
		@Override
		public void dragOver(DropTargetDragEvent event) {
			// Selects the cell under the cursor while dragging, which highlights the drop column;
			// the selection listener repaints the valves table on each move.
			Point point = event.getLocation();
			int column = sequenceTable.columnAtPoint(point);
			int row = sequenceTable.rowAtPoint(point);

			sequenceTable.getSelectionModel().setSelectionInterval(row, row);
			sequenceTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
		}

		/**
		 * Accepts the drop before reading the data, then routes the list by the type of its first
		 * ID: valves go to valvesDropped as a whole list, and groups go to groupDropped with only
		 * the first ID. Exceptions are printed and end the drop.
		 */
		public void drop(DropTargetDropEvent event) {
			Point point = event.getLocation();
			int col = sequenceTable.columnAtPoint(point);

			Transferable transferable = event.getTransferable();
			try {
				event.acceptDrop(event.getDropAction());
				List<ID> dropped = (List<ID>) transferable.getTransferData(TransferableList.FLAVOR);
				if (dropped == null || dropped.isEmpty()) {
					return;
				}

				// Only the first ID is checked, because each transfer handler exports IDs of one
				// kind.
				if (dropped.get(0).isTypeOf(ObjectType.VALVE)) {
					valvesDropped(col, dropped);
				}
				if (dropped.get(0).isTypeOf(ObjectType.VALVEGROUP)) {
					groupDropped(col, dropped.get(0));
				}
				event.dropComplete(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts on right clicks only, and only when something is already selected. Unless it is already
	 * selected, the clicked cell becomes the selection before the menu is built.
	 */
	class SequenceMouseAdapter extends MouseAdapter {
		@Override
		public void mouseClicked(final MouseEvent e) {
			if (!Helper.isRightClick(e)) {
				return;
			}

			if (sequenceTable.getSelectionModel().isSelectionEmpty()) {
				return;
			}

			final int row = sequenceTable.rowAtPoint(e.getPoint());
			final int col = sequenceTable.columnAtPoint(e.getPoint());
			if (!sequenceTable.isCellSelected(row, col)) {
				sequenceTable.changeSelection(row, col, false, false);
			}
			JPopupMenu menu = new JPopupMenu();
			JMenuItem item = null;

			Images images = Context.getImages();

			// With several columns selected, the menu offers only Remove and Clear, which act on
			// all of them.
			if (sequenceTable.getSelectedColumns().length > 1) {
				item = new JMenuItem(i18n.getString("common.REMOVE"), images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Reads the selection when the item is clicked, not when the menu was
						// built.
						sequenceModel.removeUnits(sequenceTable.getSelectedColumns());
						sequenceTable.changeSelection(0, col, false, false);
						valvesTable.repaint();
					}
				});
				menu.add(item);
				item = new JMenuItem(i18n.getString("common.CLEAR"), images.getIcon("/fonts/fa-eraser.16.90.90.90"));
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						sequenceModel.clear();
						sequenceTable.changeSelection(0, col, false, false);
						valvesTable.repaint();
					}
				});
				menu.add(item);
				menu.show(sequenceTable, e.getX(), e.getY());
				return;
			}

			// single selection from now on

			SequenceUnit unit = sequenceModel.getUnit(row, col);
			// A cell without a unit shows no menu at all.
			if (unit == null) {
				return;
			}

			item = new JMenuItem(i18n.getString("common.INSERT"), images.getIcon("/fonts/fa-plus.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					sequenceModel.insertPlaceholder(col);
					sequenceTable.changeSelection(0, col, false, false);
					valvesTable.repaint();
				}
			});
			menu.add(item);

			item = new JMenuItem(i18n.getString("common.REMOVE"), images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					sequenceModel.removeUnits(new int[] { col });
					sequenceTable.changeSelection(0, col, false, false);
					valvesTable.repaint();
				}
			});
			menu.add(item);

			item = new JMenuItem(i18n.getString("common.CLEAR"), images.getIcon("/fonts/fa-eraser.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					sequenceModel.clear();
					sequenceTable.changeSelection(0, col, false, false);
					valvesTable.repaint();
				}
			});
			menu.add(item);
			menu.addSeparator();

			// Water sources come from the program's own device image, while valves and groups are
			// looked up through Context.getImage().
			DeviceImage image = Context.getImage(program.getDeviceID());
			Collection<WaterSource> waterSources = image.getObjects(WaterSource.class);
			// Without water sources the menu holds only Insert, Remove and Clear.
			if (waterSources.isEmpty()) {
				menu.show(sequenceTable, e.getX(), e.getY());
				return;
			}

			// WORK_TOGETHER: one water source for the whole unit

			if (SequenceUnitType.WORK_TOGETHER == unit.getType()) {
				// The check marks are read from the first valve only, because a unit-wide choice
				// sets every valve alike; 0 means no water source, otherwise the value is the
				// source's IDD index.
				item = new JRadioButtonMenuItem(i18n.getString("ProgramWizard.SequencePanel.nows"));
				item.addActionListener(new WaterSourceSelector(unit, null));
				item.setSelected(unit.getValves().get(0).getWaterSource() == 0);
				menu.add(item);

				for (WaterSource source : waterSources) {
					String title = String.format("%s %s", i18n.getString("ProgramWizard.SequencePanel.ws"), source.getId().getSid());
					item = new JRadioButtonMenuItem(title);
					item.addActionListener(new WaterSourceSelector(unit, source));
					item.setSelected(unit.getValves().get(0).getWaterSource() == source.getId().getIddIndex());
					menu.add(item);
				}
			}

			// START_TOGETHER
			// a sub-menu per valve when the unit spans several lines:
			// 1. no water source
			// 2. ws 1
			// 3. ws 2 ...

			else if (SequenceUnitType.START_TOGETHER == unit.getType()) {
				// Each submenu's items are bound to their own SequenceValve, so every line's valve
				// can get a different source.
				if (unit.isMultilineLine()) {
					for (SequenceValve valve : unit.getValves()) {
						JMenu submenu = new JMenu(valve.toString());

						item = new JRadioButtonMenuItem(i18n.getString("ProgramWizard.SequencePanel.nows"));
						item.addActionListener(new WaterSourceSelector(valve, null));
						item.setSelected(valve.getWaterSource() == 0);
						submenu.add(item);

						for (WaterSource source : waterSources) {
							String title = String.format("%s %s", i18n.getString("ProgramWizard.SequencePanel.ws"), source.getId().getSid());
							item = new JRadioButtonMenuItem(title);
							item.addActionListener(new WaterSourceSelector(valve, source));
							item.setSelected(valve.getWaterSource() == source.getId().getIddIndex());
							submenu.add(item);
						}

						menu.add(submenu);
					}
				} else {
					// A single-line start-together unit gets the same unit-wide items as a
					// work-together unit.
					item = new JRadioButtonMenuItem(i18n.getString("ProgramWizard.SequencePanel.nows"));
					item.addActionListener(new WaterSourceSelector(unit, null));
					item.setSelected(unit.getValves().get(0).getWaterSource() == 0);
					menu.add(item);

					for (WaterSource source : waterSources) {
						String title = String.format("%s %s", i18n.getString("ProgramWizard.SequencePanel.ws"), source.getId().getSid());
						item = new JRadioButtonMenuItem(title);
						item.addActionListener(new WaterSourceSelector(unit, source));
						item.setSelected(unit.getValves().get(0).getWaterSource() == source.getId().getIddIndex());
						menu.add(item);
					}
				}
			}

			menu.show(sequenceTable, e.getX(), e.getY());
		}
	}

	/**
	 * Applies a chosen water source, stored as the source's IDD index, or 0 when source is null.
	 */
	class WaterSourceSelector implements ActionListener {
		private SequenceUnit unit;
		private SequenceValve valve;
		private WaterSource source;

		/**
		 * Each constructor sets only one of valve and unit; a null unit selects the per-valve path
		 * in actionPerformed.
		 */
		WaterSourceSelector(SequenceValve valve, WaterSource source) {
			this.valve = valve;
			this.source = source;
		}

		WaterSourceSelector(SequenceUnit unit, WaterSource source) {
			this.unit = unit;
			this.source = source;
		}

		/**
		 * Re-packs and repaints the sequence table itself after changing the valve or valves
		 * directly.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// per valve

			if (unit == null) {
				valve.setWaterSource(source != null ? source.getId().getIddIndex() : 0);
				Tables.packHeadlessTable(sequenceTable, 1);
				sequenceTable.repaint();
				return;
			}

			// per unit

			for (SequenceValve valve : unit.getValves()) {
				valve.setWaterSource(source != null ? source.getId().getIddIndex() : 0);
			}

			Tables.packHeadlessTable(sequenceTable, 1);
			sequenceTable.repaint();
		}

	}

	/**
	 * Keeps the valves map in step with the sequence selection, including moves made by dragOver.
	 */
	class SequenceSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			updateValvesSelection();
		}
	}

	/**
	 * Creates the sequence and groups tables and lays them out in one form column: the sequence
	 * strip in row 1 (52px), info labels in rows 3 and 7, and groups in row 9 (52px); row 5 is
	 * left for the valves pane that createValvesPane adds later.
	 */
	private void initComponents() {
		scrollPane2 = new JScrollPane();
		sequenceTable = new CellStyleTable();
		label2 = new JLabel();
		label3 = new JLabel();
		scrollPane3 = new JScrollPane();
		groupsTable = new CellStyleTable();

		// ======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout("$rgap, default:grow, $rgap", "fill:52px, $rgap, default, $lgap, fill:default:grow, $lgap, default, $lgap, 52px, $rgap"));

		// ======== scrollPane2 ========
		{

			// ---- sequenceTable ----
			sequenceTable.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Key handling is delegated so the shortcut logic stays in
					// sequenceTableKeyPressed.
					sequenceTableKeyPressed(e);
				}
			});
			scrollPane2.setViewportView(sequenceTable);
		}
		add(scrollPane2, cc.xy(2, 1));
		add(label2, cc.xy(2, 3));
		add(label3, cc.xy(2, 7));

		// ======== scrollPane3 ========
		{
			scrollPane3.setViewportView(groupsTable);
		}
		add(scrollPane3, cc.xy(2, 9));

		initComponentsI18n();
	}

	/**
	 * ResourceBundle.getString throws MissingResourceException if either label key is absent from
	 * the bundle.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		label2.setText(bundle.getString("ProgramWizard.SequencePanel.label2.text"));
		label3.setText(bundle.getString("ProgramWizard.SequencePanel.label3.text"));
	}

	/**
	 * Created in initComponents, which the constructor calls before any other setup.
	 */
	private JScrollPane scrollPane2;
	private CellStyleTable sequenceTable;
	private JLabel label2;
	private JLabel label3;
	private JScrollPane scrollPane3;
	private CellStyleTable groupsTable;
}
