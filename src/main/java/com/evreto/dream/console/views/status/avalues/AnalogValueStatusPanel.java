/*
 * Shows one device's analog values in a single sortable table inside a scroll pane. The
 * constructor calls prepareToDisplay, which builds the components once, binds an AnalogValuesModel
 * for the given device ID, sets header and selection options and sizes the viewport to fit the
 * rows. Later calls to prepareToDisplay only reactivate the model. activate is forwarded to the
 * model, which subscribes to or unsubscribes from its event topics.
 */
package com.evreto.dream.console.views.status.avalues;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.utils.Tables;

import java.awt.Dimension;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class AnalogValueStatusPanel extends ConsoleView {
	private AnalogValuesModel model;

	private ID deviceID;

	private JScrollPane scrollPane;
	private SortableTable table;

	public AnalogValueStatusPanel(ID deviceID) {
		this.deviceID = deviceID;
		prepareToDisplay();
	}

	@Override
	public void prepareToDisplay() {
		// Once prepared, the model and table already exist, so a repeat call only re-subscribes
		// the model rather than rebuilding the table.
		if (prepared) {
			activate(true);
			return;
		}

		initComponents();

		model = new AnalogValuesModel(deviceID);
		table.getTableHeader().setReorderingAllowed(false);
		table.setMultiColumnSortable(false);
		table.setModel(model);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setRowHeight(20);
		table.setNonContiguousCellSelection(false);
		table.setNestedTableHeader(true);

		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 20));
		final NestedTableHeader header = (NestedTableHeader) table.getTableHeader();

		// The viewport height fits every current row plus the header's height; for example, 10
		// rows at 20 pixels give 200 pixels plus the header.
		table.setPreferredScrollableViewportSize(new Dimension(table.getColumnModel().getTotalColumnWidth(),
				model.getRowCount() * table.getRowHeight() + header.getHeight()));

		Tables.packTable(table, 2);
		Tables.packColumnNonResizable(table, 0, 2);

		prepared = true;
	}

	@Override
	public void activate(boolean activate) {
		// model stays null until prepareToDisplay has created it, so an earlier call does nothing.
		if (model != null)
			model.activate(activate);
	}

	@Override
	public void handleLocaleChange(String topic, Locale locale) {
	}

	private void initComponents() {
		scrollPane = new JScrollPane();
		table = new SortableTable();
		final CellConstraints cc = new CellConstraints();

		setLayout(new FormLayout("default:grow", // columns
				"fill:default:grow" // rows
		));

		// This empty placeholder model is replaced by the analog values model in prepareToDisplay.
		table.setModel(new DefaultTableModel(2, 0));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setNestedTableHeader(true);
		table.setPreferredScrollableViewportSize(new Dimension(450, 150));
		scrollPane.setViewportView(table);
		add(scrollPane, cc.xy(1, 1));
	}
}
