/*
 * Shows the editor's plugins in a table on a wizard page and lets the user add and remove them and
 * bulk-assign a card or RTU numbers to selected rows. The constructor builds the widgets, then
 * swaps in a tooltip-aware table bound to a ModelPlugins view model. Additions and removals go
 * through editor.getModel() and are followed by viewModel.reload(true). Selection changes decide
 * which apply buttons are enabled, and each apply button opens a popup menu that acts on the rows
 * selected when it was pressed. A double-click in column 4 imports a configuration file into a
 * Modbus plugin.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.types.PluginType;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.CardModel;
import com.evreto.dream.imagemaker.models.ModbusModel;
import com.evreto.dream.imagemaker.models.PluginModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class PanelPlugins extends PanelBase{

	/**
	 * Table model for the grid, which also answers card, selection, tooltip and editability
	 * queries; pageEventFired skips its reload while it is null.
	 */
	private ModelPlugins viewModel;

	public PanelPlugins() {
		initComponents();
		// initIcons must follow initComponents because it sets icons on the buttons created there,
		// replacing the resource icons assigned in it.
		initIcons();

		// Replaces the plain CellSpanTable made by initComponents with ThisTable and re-attaches
		// it to the scroll pane, so all setup below targets this instance.
		this.table = new ThisTable();
		this.table.setName("ThisTable");
		this.scrollPane1.setViewportView(this.table);
		this.viewModel = new ModelPlugins();
		this.table.setModel(this.viewModel);
		this.table.addMouseListener(new TableMouseAdapter());
		this.table.setColumnSelectionAllowed(false);
		this.table.setRowSelectionAllowed(true);
		this.table.setNonContiguousCellSelection(false);
		this.table.getTableHeader().setReorderingAllowed(false);
		// Rows are twice the font size tall, so a 12-point font gives 24-pixel rows, and both
		// headers are given that same height.
		this.table.setRowHeight(table.getFont().getSize()*2);
		this.table.getTableHeader().setPreferredSize(new java.awt.Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		this.table.setClickCountToStart(2);
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.table.getSelectionModel().addListSelectionListener(new TableRowSelector());
		// Makes Swing end an active cell edit when the table loses focus.
		this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		final AutoFilterTableHeader header = new AutoFilterTableHeader(table);
		header.setShowFilterIcon(true);
		header.setAllowMultipleValues(false);
		// The filter header shows filter icons but has auto-filtering switched off and allows one
		// value per filter.
		header.setAutoFilterEnabled(false);
		header.setReorderingAllowed(false);
		header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		table.setTableHeader(header);
		// Preferred height fits the current rows plus two rows of slack, so 3 rows of 24 px give
		// 120 px; the width is a nominal 10.
		int height = table.getRowCount()*table.getRowHeight() + table.getRowHeight()*2;
		setPreferredSize(new Dimension(10, height));
		packColumns();
		new TableClipboard(this.table);
	}

	private void packColumns(){
		final TableColumnModel columnsModel = this.table.getColumnModel();
		// Column 0 is pinned at exactly 100 pixels before the remaining columns are packed.
		columnsModel.getColumn(0).setMaxWidth(100);
		columnsModel.getColumn(0).setMinWidth(100);
		Tables.packTable(table, 2);
	}

	public String getTitle() {
		return "LIN cards";
	}

	public String getDescription() {
		return "";
	}

	public String getHelp() {
		return "";
	}


	public void pageEventFired(PageEvent event) {

		// page opened: set up navigation buttons and reload the table
		if( event.getID() == 3199 && viewModel != null){
			page.fireButtonEvent(3301, "BACK");
			page.fireButtonEvent(3301, "NEXT");
			viewModel.reload(false);
			log.info(String.format("current page is '%s'", getTitle()));
		}
		// leaving the page: commit any pending cell edit
		else if( event.getID() == 3201 ){
			final CellEditor cellEditor = this.table.getCellEditor();
			// stopCellEditing pushes the edited value into the model rather than cancelling the
			// edit.
			if( cellEditor != null )cellEditor.stopCellEditing();
		}
	}

	/**
	 * Apply interface needs at least two selected rows, and Apply RTU also needs those rows to map
	 * to exactly one card and the first row's column 1 to be editable.
	 */
	class TableRowSelector implements ListSelectionListener{
		public void valueChanged(ListSelectionEvent e) {
			final int[] rows = table.getSelectedRows();
			applyCard.setEnabled(rows.length > 1);
			final List<CardModel> cards = viewModel.getCards(rows);
			final boolean enable = rows.length > 1 && cards.size() == 1;
			// The && short-circuits, so rows[0] is only read once at least two rows are selected.
			applyRtu.setEnabled(enable && viewModel.isCellEditable(rows[0], 1));
		}
	}


	private void addActionPerformed(ActionEvent e) {
		// Creates a plugin of type NONE in the editor model; reload(true) then rebuilds the rows
		// so it appears.
		editor.getModel().newPlugin(PluginType.NONE);
		viewModel.reload(true);
	}

	private void removeActionPerformed(ActionEvent e) {
		// Plugins for all selected rows are collected before any removal, and the table is
		// reloaded once at the end.
		for(PluginModel plugin : viewModel.getPlugins(this.table.getSelectedRows())){
			editor.getModel().removePlugin(plugin);
		}
		viewModel.reload(true);
	}

	private void removeAllActionPerformed(ActionEvent e) {
		for(PluginModel plugin : viewModel.getPlugins()){
			editor.getModel().removePlugin(plugin);
		}
		viewModel.reload(true);
	}

	private void initIcons() {
		this.add.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		this.remove.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		this.removeAll.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		this.applyCard.setIcon(images.getIcon("/fonts/fa-usb.16.90.90.90"));
		this.applyRtu.setIcon(images.getIcon("/fonts/ion4-ios-radio.16.90.90.90"));
	}


	private void applyCardActionPerformed(ActionEvent e) {
		// Rows are captured when the button is pressed, so a menu choice applies to that selection
		// even if it changes before the click.
		final int[] rows = this.table.getSelectedRows();
		final JPopupMenu menu = new JPopupMenu();
		for(final CardModel card : viewModel.getPossibleCards()){
			final JMenuItem item = new JMenuItem(String.format("%d", card.getAddress()));
			item.setIcon(images.getIconFor(ObjectType.INTERFACE));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewModel.applyCard(rows, card);
				}
			});
			menu.add(item);
		}
		// Opens the menu directly below the pressed button.
		menu.show((JComponent)e.getSource(), 0, ((JComponent)e.getSource()).getHeight());

	}


	private void applyRtuActionPerformed(ActionEvent e) {
		final int[] rows  = this.table.getSelectedRows();
		final List<CardModel> cards = viewModel.getCards(rows);
		// Proceeds only when the selected rows share exactly one card, because the RTU choices
		// come from that card's getPossibleRtus for the editor's device type.
		if( cards.isEmpty() || cards.size() != 1 ) return;
		// The default start is one more than the RTU of the plugin in the row above the first
		// selection, so RTU 5 gives 6; with no such plugin it is 1.
		final PluginModel plugin = viewModel.getModelAt(rows[0]-1);
		final int current = plugin != null ? plugin.getRtu()+1 : 1;
		final JPopupMenu menu = new JPopupMenu();
		JMenuItem item;

		item = new JMenuItem("Increment from..");
		item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int rtu = Dialogs.getInput(applyRtu, "Increment RTU number from:", current, 0, cards.get(0).getPossibleRtus(editor.getDeviceType()), -1);
 				// A negative result leaves the rows untouched.
 				if( rtu < 0 ) return;
				viewModel.applyRtus(rows, rtu, 1);
			}
		});
		menu.add(item);

		item = new JMenuItem("Increment and repeat from..");
		item.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int rtu = Dialogs.getInput(applyRtu, "Increment and repeat RTU number from:", current, 0, cards.get(0).getPossibleRtus(editor.getDeviceType()), -1);
 				if( rtu < 0 ) return;
				// Same dialog as above, but applyRtus receives 4 instead of 1 as its last
				// argument.
				viewModel.applyRtus(rows, rtu, 4);
			}
		});
		menu.add(item);

		menu.addSeparator();

		item = new JMenuItem("Remove");
		item.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes 0 as both the start RTU and the last argument.
				viewModel.applyRtus(rows, 0, 0);
			}
		});
		menu.add(item);

		menu.show((JComponent)e.getSource(), 0, ((JComponent)e.getSource()).getHeight());
	}


	class TableMouseAdapter extends MouseAdapter {

		public void mouseClicked(final MouseEvent e){
			// Clicks are ignored while nothing is selected.
			if( table.getSelectionModel().isSelectionEmpty() )
				return;
			final int row = table.rowAtPoint(e.getPoint());

			// Right clicks return before the selection is reset, so a multi-row selection survives
			// them.
			if( Helper.isRightClick(e) ) {
				return;
			}

			// Any other click collapses the selection to the clicked row.
			table.clearSelection();
			table.getSelectionModel().setSelectionInterval(row, row);

			final int col = table.columnAtPoint(e.getPoint());
			// Only a left double-click in view column 4 starts the Modbus import for that row's
			// plugin.
			if( col == 4 && Helper.isLeftDoubleClick(e) ){
				final PluginModel plugin = viewModel.getPlugin(row);
				uploadModbusModel(plugin);
			}
		}
	}

	private void uploadModbusModel(final PluginModel plugin) {
		// Plugins of any other type are ignored.
		if( plugin.getType() != PluginType.MODBUS )
			return;

		final File file = Dialogs.chooseFileForInput(i18n.getString("msg.input.PERIPHERAL_CONF_FILES"), Arrays.asList("dpcf"));
		// A null file means the chooser was dismissed, and nothing changes.
		if( file == null ) return;

		final SpinningDialWaitIndicator waiter = new SpinningDialWaitIndicator(this);
		try{
			final ModbusConfigParser parser = new ModbusConfigParser(plugin);
			parser.parse(file);
			final ModbusModel model = parser.getModel();
			editor.getModel().applyModbusModel(plugin, model);
			Dialogs.ack(this, "msg.common.SUCCESS");
		}
		catch(Exception ex){
			ExceptionRenderer.displaySimple(ex);
			// On failure the error is shown and the navigation events below are skipped.
			return;
		}
		finally{
			// The wait indicator is disposed on both the success and the failure path.
			waiter.dispose();
		}

		// Reached only after a successful import.
		page.fireButtonEvent(3301, "BACK");
		page.fireButtonEvent(3301, "NEXT");
		page.fireButtonEvent(3300, "FINISH");
	}

	class ThisTable extends CellSpanTable{
		/**
		 * Each cell's tooltip text comes from viewModel.getTooltip for the cell under the cursor.
		 */
		public String getToolTipText(final MouseEvent event) {
			final Point p = event.getPoint();
			return viewModel.getTooltip(this.rowAtPoint(p), this.columnAtPoint(p));
		}
		public Point getToolTipLocation(final MouseEvent event) {
			final Point p = event.getPoint();
			// Returning null lets Swing place the tooltip itself when the cell has none.
			if( viewModel.getTooltip(this.rowAtPoint(p), this.columnAtPoint(p)) == null )
				return null;
			final Point point = event.getPoint();
			// Otherwise the tooltip is shown 20 pixels right of the cursor.
			point.x += 20;
			return point;
		}
	}

	private void initComponents(){
		this.panel1 = new JPanel();
		this.applyCard = new JButton();
		this.applyRtu = new JButton();
		this.add = new JButton();
		this.remove = new JButton();
		this.removeAll = new JButton();
		this.scrollPane1 = new JScrollPane();
		this.table = new CellSpanTable();

		CellConstraints cc = new CellConstraints();
		// Three outer rows, separated by gaps, hold the gap, the button bar and the growing table
		// area.
		setLayout(new FormLayout(
				"$rgap, default:grow, $rgap",
				"$rgap, default, $lgap, fill:default:grow, $rgap"));

		// The $glue column separates the two apply buttons in columns 2 and 3 from the add and
		// remove buttons in columns 6 to 8.
		panel1.setLayout(new FormLayout(
				"$lcgap, 2*(default), $glue, $lcgap, 3*(default)",
				"fill:27px"));

		applyCard.setText("Apply interface");
		applyCard.setIcon(new ImageIcon(getClass().getResource("/icons/pair.gif")));
		// Starts disabled until TableRowSelector enables it for a multi-row selection.
		applyCard.setEnabled(false);
		applyCard.addActionListener(e -> applyCardActionPerformed(e));
		panel1.add(applyCard, cc.xy(2, 1));

		applyRtu.setText("Apply RTU");
		applyRtu.setIcon(new ImageIcon(getClass().getResource("/icons/rtu.png")));
		applyRtu.setEnabled(false);
		applyRtu.addActionListener(e -> applyRtuActionPerformed(e));
		panel1.add(applyRtu, cc.xy(3, 1));

		add.setText("Add Plugin");
		add.addActionListener(e -> addActionPerformed(e));
		panel1.add(add, cc.xy(6, 1));

		remove.setText("Remove");
		remove.addActionListener(e -> removeActionPerformed(e));
		panel1.add(remove, cc.xy(7, 1));

		removeAll.setText("Remove All");
		removeAll.addActionListener(e -> removeAllActionPerformed(e));
		panel1.add(removeAll, cc.xy(8, 1));

		add(panel1, cc.xy(2, 2));

		scrollPane1.setViewportView(table);
		add(scrollPane1, cc.xy(2, 4));
	}
	private JPanel panel1;
	private JButton applyCard;
	private JButton applyRtu;
	private JButton add;
	private JButton remove;
	private JButton removeAll;
	private JScrollPane scrollPane1;
	/**
	 * Declared as CellSpanTable but holds a ThisTable once the constructor has run.
	 */
	private CellSpanTable table;

}
