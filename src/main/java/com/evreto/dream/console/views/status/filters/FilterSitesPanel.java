/*
 * Shows the flushing state of every filter site on one device as a JIDE table whose rows come from
 * a FilterSitesModel, with paired planned/remaining columns grouped under two-level headers. The
 * normal constructor builds the whole table through prepareToDisplay. The gadget constructor
 * reuses that build and then re-lays the panel out with a title above the table. A click pulses
 * the site. A right click on an online device offers a start or stop flushing command, and a
 * double click in the gadget navigates to the flushing perspective. dispose and activate switch
 * the model on or off, first cancelling any edit in progress.
 */
package com.evreto.dream.console.views.status.filters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Disposable;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.commands.FlushingCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class FilterSitesPanel extends ConsoleView implements Disposable, GadgetView {
	
	private FilterSitesModel model;
	private ID deviceID;				// the device to which this Flushing view/model are bound to
	/**
	 * Handed unchanged to the model on the first prepareToDisplay; the gadget constructor passes
	 * null.
	 */
	private Collection<ID> linesFilter;
	private boolean editable;
	/**
	 * Set only by the gadget constructor and left null otherwise; mouseClicked uses its non-null
	 * value to tell the dashboard case apart.
	 */
	private GadgetConfig gadgetConfig;
	
	/**
	 * Constructor for dashboard/gadget usage
	 */
	public FilterSitesPanel(GadgetConfig gadgetConfig) {
		// Runs the full table build first, so scrollPane1 and table exist before the layout below
		// is replaced; gadgetConfig is still null while that build runs.
		this(Context.getCurrentTarget(), null, false);
		
		this.gadgetConfig = gadgetConfig;
		
		CellConstraints cc = new CellConstraints();
		// Removes the scroll pane that initComponents placed in its one-row layout, so it can be
		// re-added in row 4 under the title.
		removeAll();
		setLayout(new FormLayout("default:grow", "2dlu, default, 2dlu, fill:default:grow"));
		
		JLabel titleLabel = new JLabel();		
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		titleLabel.setForeground(Color.GRAY);
		titleLabel.setText(i18n.denum(Perspective.FLUSHING));
		titleLabel.setIcon(images.getIcon("/fonts/fa-filter.16.90.90.90", 14));
		add(titleLabel, cc.xy(1, 2));
		
		add(scrollPane1, cc.xy(1, 4));
	}
	
	/**
	 * Constructor for normal usage
	 */
	public FilterSitesPanel(ID deviceID, Collection<ID> linesFilter, boolean editable) {
		this.deviceID = deviceID;
		this.linesFilter = linesFilter;
		this.editable = editable;
		
		prepareToDisplay();
	}
	
	@Override
	public void prepareToDisplay() {
		// A second call does not rebuild anything; it only reactivates the existing model.
		if (prepared) {
			activate(true);
			return;
		}
		
		// Creates a fresh table holding a placeholder model that is replaced two lines below.
		initComponents();
		
		model = new FilterSitesModel(linesFilter, editable);
		model.setTarget(deviceID);
		
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.setRowHeight(20);
		table.addMouseListener(new TableMouseAdapter());
		// Mouse editing needs a double click and Enter starts editing from the keyboard, so a
		// single click only selects and pulses a row.
		table.setClickCountToStart(2);
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "startEditing");
		// Editing is ended when the table loses focus, so a half-typed value is not left hanging
		// in an open editor.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setNestedTableHeader(true);
		
		// A 40-pixel header leaves room for two stacked rows: the group captions and the column
		// names under them.
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 40));
		// The instance is not kept; only its effect on the table is needed.
		new TableClipboard(table);
		
		// enable grouping headers
		NestedTableHeader header = (NestedTableHeader)table.getTableHeader();
		// Columns are looked up by Columns ordinal, so the model must expose its columns in that
		// enum's order; a missing index makes getColumn throw.
		TableColumnGroup group = new TableColumnGroup(i18n.getString("FlushingView.th.4"));
		group.add(table.getColumnModel().getColumn(Columns.PREDWELL_PLANNED.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.PREDWELL_LEFT.ordinal()));
		header.addColumnGroup(group);
		group = new TableColumnGroup(i18n.getString("FlushingView.th.5"));
		group.add(table.getColumnModel().getColumn(Columns.INTERVAL_PLANNED.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.INTERVAL_LEFT.ordinal()));
		header.addColumnGroup(group);
		group = new TableColumnGroup(i18n.getString("FlushingView.th.6"));
		group.add(table.getColumnModel().getColumn(Columns.TIME_PLANNED.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.TIME_LEFT.ordinal()));
		header.addColumnGroup(group);
		group = new TableColumnGroup(i18n.getString("FlushingView.th.7"));
		group.add(table.getColumnModel().getColumn(Columns.PAUSE_PLANNED.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.PAUSE_LEFT.ordinal()));
		header.addColumnGroup(group);
		group = new TableColumnGroup(i18n.getString("FlushingView.th.8"));
		group.add(table.getColumnModel().getColumn(Columns.STATUS_SITE.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.STATUS_FILTER.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.STATUS_DP.ordinal()));
		header.addColumnGroup(group);
		group = new TableColumnGroup(i18n.getString("FlushingView.th.9"));
		group.add(table.getColumnModel().getColumn(Columns.ACC_TIME.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.ACC_DP.ordinal()));
		group.add(table.getColumnModel().getColumn(Columns.DP_COUNTER.ordinal()));
		header.addColumnGroup(group);
		
		// Sizes the columns to their contents after the groups exist, so the grouped header is
		// taken into account.
		Tables.packTable(table, 2);
		
		prepared = true;
	}
	
	@Override
	public void setupGadget() {
	}
	
	@Override
	public GadgetConfig getGadgetConfig() {
		return gadgetConfig;
	}
	
	/** 
	 * Deactivate the underlying model
	 */
	@Override
	public void dispose() {
		activate(false);
	}
	
	@Override
	public void activate(boolean activate) {
		// The edit is cancelled rather than stopped, so a pending value is dropped instead of
		// written to a model being switched off or on.
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		model.activate(activate);
	}
	
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
	}
	
	@Override
	public void handleNavigationContext(Object context) {
		// Stays -1 for any context that is neither an ID nor a FilterSite, and that -1 is what
		// reaches changeSelection.
		int row = -1;
		if (context instanceof ID) {
			row = model.getObjectRow((ID)context);
		}
		else if (context instanceof FilterSite) {
			row = model.getObjectRow(((FilterSite)context).getId());
		}
		table.changeSelection(row, 0, false, false);
	}
	
	@Override
	public FilterSitesModel getModel() {
		return model;
	}
	
	public ListSelectionModel getSelectionModel() {
		return table.getSelectionModel(); 
	}
	
	class TableMouseAdapter extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// With nothing selected the click is ignored entirely: no reselect, no pulse, no menu.
			if (table.getSelectionModel().isSelectionEmpty()) {
				return;
			}
			
			// change selection to clicked row
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());
			table.changeSelection(row, col, false, false);
			
			FilterSite site = model.getSite(row);
			
			// pulse object
			BusEvents.pulse(site);
			
			// display popup menu if right click
			if (Helper.isRightClick(e) && Helper.isTargetOnline(site.getDeviceID())) {
				displayPopupMenu(table, site, e.getX(), e.getY());
			}
			// or navigate to the Flushing perspective if double click on the dashboard
			else if (e.getClickCount() == 2 && gadgetConfig != null){
				Context.getNavigator().navigate(Perspective.FLUSHING, site);
			}
		}
	}
	
	private void displayPopupMenu(Component parent, final FilterSite site, int x, int y) {
		if (site == null) {
			return;
		}
	
		// The menu has exactly one item, chosen from the flushing state read now. For example, a
		// site that is flushing gets only "stop", which sends FlushingCommand(false, id).
		boolean flushing = site.isFlushing();
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = null;
		if (!flushing) {
			item = new JMenuItem(i18n.getString("menu.flush.start"));
			item.setIcon(images.getIcon("/fonts/fa-play-circle-o.16.90.90.90"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					new FlushingCommand(true, site.getId()).execute();
				}
			});
		}
		else {
			item = new JMenuItem(i18n.getString("menu.flush.stop"));
			item.setIcon(images.getIcon("/fonts/fa-stop.16.255.0.0"));
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					new FlushingCommand(false, site.getId()).execute();
				}
			});
		}
		menu.add(item);
		menu.show(parent, x, y);
	}
	
	private void initComponents() {
		scrollPane1 = new JScrollPane();
		table = new CellStyleTable();

		CellConstraints cc = new CellConstraints();

		setLayout(new FormLayout("default:grow", "default:grow"));

		// An eight-column placeholder with two empty rows; prepareToDisplay swaps in the real
		// model right after this returns.
		table.setModel(new DefaultTableModel(
			new Object[][] {
				{ null, null, null, null, null, null, null, null },
				{ null, null, null, null, null, null, null, null },
			},
			new String[] { null, null, null, null, null, null, null, null }));
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.setNestedTableHeader(true);
		scrollPane1.setViewportView(table);
		add(scrollPane1, cc.xywh(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
	}
	
	private JScrollPane scrollPane1;
	private CellStyleTable table;
}
