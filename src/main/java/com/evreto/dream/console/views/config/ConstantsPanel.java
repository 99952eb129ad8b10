/*
 * Shows a console model as an editable, sortable and filterable table inside a padded scroll pane,
 * with an auto-filter header, double-click or Enter to start editing, and clipboard support. The
 * model is wrapped in a FilterableWrapper, so table rows and model rows can differ, and every row
 * index passes through TableModelWrapperUtils in one direction or the other. When packing is
 * requested, a one-shot layout listener sizes the columns the first time the table lays out with a
 * real width, optionally stretching the last column to fill the viewport. Row clicks go to the
 * model when it is Selectable, and activation is forwarded to the model.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.analysis.eventlog.FilterableWrapper;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This panel is capable of editing any {@link DeviceFieldsModel} specific implementation.
 * 
 * 
 */
@SuppressWarnings("serial")
public class ConstantsPanel extends ConsoleView {
	/**
	 * A sortable table that notifies its listeners before laying out.
	 */
	class ThisTable extends SortableTable {
		/**
		 * Listeners notified before every layout; a set, so registering the same listener twice
		 * has no extra effect.
		 */
		private Set<TableListener> listeners = Sets.newHashSet();

		public void addTableListener(TableListener l) {
			listeners.add(l);
		}

		public void removeTableListener(TableListener l) {
			listeners.remove(l);
		}

		@Override
		public void doLayout() {
			// Listeners run only once the parent, the scroll pane's viewport, has a nonzero width,
			// so column packing waits until the table has real space to fill.
			if (this.getParent().getWidth() > 0) {
				for (TableListener l : listeners) {
					l.beforeLayout();
				}
			}
			super.doLayout();
		}
	}

	/**
	 * Hook with an empty default; subclasses override beforeLayout to act just before the table
	 * lays out.
	 */
	class TableListener {
		public void beforeLayout() {
		}
	}

	/**
	 * Constructs the panel and initializes the model.
	 */
	public ConstantsPanel(ConsoleModel model) {
		// Defaults to packed columns and row selection, without stretching the last column.
		this(model, true, true);
	}

	public ConstantsPanel(ConsoleModel model, boolean packCols, boolean rowSelection) {
		this(model, packCols, rowSelection, false);
	}

	/**
	 * Constructs the panel and initializes the model.
	 */
	public ConstantsPanel(ConsoleModel model, boolean packCols, boolean rowSelection, boolean extendLastColumn) {
		// initComponents builds the scroll pane and layout; its table is then replaced by a
		// ThisTable so the layout hook below can be used.
		initComponents();
		table = new ThisTable();
		scrollPane1.setViewportView(table);
		this.model = model;
		// The model must also implement TableModel or this cast throws; the wrapper between model
		// and table is what makes header filtering and sorting possible.
		table.setModel(new FilterableWrapper((TableModel) model));
		table.addMouseListener(new TableMouseAdapter());
		// With rowSelection true a click selects a whole row; with false, single cells can be
		// selected.
		table.setColumnSelectionAllowed(!rowSelection);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.getTableHeader().setReorderingAllowed(false);
		// Row height is twice the font size, e.g. a 12 pt font gives 24 px rows; the header gets
		// the same height.
		table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		table.setClickCountToStart(2);
		// Enter starts editing while the table or its editor has focus, alongside the double click
		// set above.
		table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
		// Ends the current edit when focus leaves the table, so a typed value is not left pending
		// in the editor.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// add filter to the table header
		AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		header.setShowFilterIcon(true);
		header.setAllowMultipleValues(true);
		header.setAutoFilterEnabled(true);
		header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		table.setTableHeader(header);
		// Room for every row plus two more rows for header and margins, e.g. 7 rows of 24 px give
		// 168 + 48 = 216; the width of 10 is left to the layout to stretch.
		int height = (table.getRowCount() * table.getRowHeight()) + table.getRowHeight() * 2;
		this.setPreferredSize(new Dimension(10, height));
		if (packCols)
			((ThisTable) table).addTableListener(new TableListener() {
				public void beforeLayout() {
					((ThisTable) table).removeTableListener(this);
					packColumns(extendLastColumn);
				}
			});
		// Created only for its effect on the table; the instance is not kept.
		new TableClipboard(table);
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void handleLocaleChange(String topic, Locale newLocale) {
	}

	/**
	 * Converts the object's model row into a view row through the wrapper, selects just that row
	 * and scrolls its first cell into view.
	 */
	@Override
	public void selectObject(ID oid) {
		if (model != null) {
			int row = TableModelWrapperUtils.getRowAt(table.getModel(), model.getObjectRow(oid));
			table.getSelectionModel().setSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	@Override
	public void activate(boolean activate) {
		model.activate(activate);
	}

	public void setSortingEnabled(boolean b) {
		table.setSortable(b);
	}

	/**
	 * Empty implementation if nothing should be done.
	 */
	@Override
	public void prepareToDisplay() {
	}

	/**
	 * After packing, the last column can take the width left in the viewport, e.g. a 600 px
	 * viewport with other columns of 150 and 200 gives the last column 250.
	 */
	private void packColumns(boolean extendLastColumn) {
		Tables.packTable(table, 2);
		if (extendLastColumn) {
			TableColumnModel columnsModel = table.getColumnModel();
			int lastColumn = columnsModel.getColumnCount() - 1;
			// A table with no columns has nothing to stretch.
			if (lastColumn < 0) {
				return;
			}
			int width = 0;
			for (int idx = 0; idx < lastColumn; ++idx) {
				width += columnsModel.getColumn(idx).getPreferredWidth();
			}
			columnsModel.getColumn(lastColumn).setPreferredWidth(scrollPane1.getViewport().getWidth() - width);
		}
	}

	/**
	 * Passes the row under the pointer as it is in the view, without conversion through the
	 * wrapper.
	 */
	private void tableMouseClicked(MouseEvent e) {
		if (model instanceof Selectable) {
			int row = table.rowAtPoint(e.getPoint());
			((Selectable) model).selectRow(row);
		}
	}

	/**
	 * Lays out a single growing cell with 5 dlu margins that holds the scroll pane.
	 */
	private void initComponents() {
		scrollPane1 = new JScrollPane();
		table = new SortableTable();

		// ======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout("5dlu, default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));

		// ---- table ----
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tableMouseClicked(e);
			}
		});
		scrollPane1.setViewportView(table);
		add(scrollPane1, cc.xy(2, 2));
	}

	/**
	 * The scroll pane holding the table
	 */
	private JScrollPane scrollPane1;

	/**
	 * The swing table
	 */
	private SortableTable table;

	/**
	 * Class for handling {@link MouseEvent} on the table.
	 */
	class TableMouseAdapter extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Clicks are ignored while no row is selected.
			if (table.getSelectionModel().isSelectionEmpty())
				return;

			int row = table.rowAtPoint(e.getPoint());
			// rowAtPoint gives -1 for a click below the last row.
			if (row < 0)
				return;
			// Sorting and filtering reorder rows, so the view row is turned back into the model's
			// own row before it is passed on.
			row = TableModelWrapperUtils.getActualRowAt(table.getModel(), row);
			if (model instanceof Selectable && row >= 0)
				((Selectable) model).selectRow(row);
		}
	}
}
