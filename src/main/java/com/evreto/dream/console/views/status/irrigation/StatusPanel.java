/*
 * Shows irrigation program status as a table backed by a StatusModel, either as a full console
 * view or as a dashboard gadget when a GadgetConfig is given. prepareToDisplay builds the scroll
 * pane, the table and a gray overlay label once; later calls only reactivate the panel. refresh
 * then replaces the model and rebuilds the nested column headers. Event-bus topics and mouse
 * clicks drive refreshes and selection changes, and selections go out as StatusSelectionEvents
 * through setContext. The selection mode held in contextType and the last clicked cell carry
 * selection state across these paths.
 */
package com.evreto.dream.console.views.status.irrigation;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.dashboard.GadgetConfig;
import com.evreto.dream.console.dashboard.GadgetView;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.renderers.ProgramStateWithLeftCellRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.status.irrigation.StatusColumn.Type;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.ProgressEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class StatusPanel extends ConsoleView implements GadgetView {
	/**
	 * Built once in prepareToDisplay; refresh swaps its model on every rebuild.
	 */
	private CellSpanTable table;
	/**
	 * Re-read from the table after each setModel, so it always matches the current model's
	 * columns.
	 */
	private TableColumnModel tableColumns;
	/**
	 * Replaced, never reused, on each rebuild; the old instance is deactivated first.
	 */
	private StatusModel model = new StatusModel();
	private DefaultOverlayable overlay;
	/**
	 * Decides what a StatusSelectionEvent carries: the selected lines, the lines of the selected
	 * row's device, or the program alone.
	 */
	private SelectionContext contextType = SelectionContext.NONE;
	private Localizer i18n = Context.getBean(Localizer.class);
	/**
	 * Row and column of the last click; -1 until the first click. activate and the connectivity
	 * and image handlers read them.
	 */
	private int lastRow = -1;
	private int lastCol = -1;
	/**
	 * Device IDs the current model was built for; refresh(false) compares only its size with the
	 * context's current list.
	 */
	private Collection<ID> builtFor = Lists.newArrayList();
	/**
	 * Null in the plain view. When set, the panel runs as a gadget: settings persist here and
	 * setContext publishes nothing.
	 */
	private GadgetConfig config;

	/**
	 * Create the panel.
	 */
	public StatusPanel() {
		// With config null, the "names" and "pack" settings are not applied.
		prepareToDisplay();
	}
	
	public StatusPanel(GadgetConfig config) {
		super();
		// Assigned before prepareToDisplay so that method can apply the saved "names" and "pack"
		// settings.
		this.config = config;
		prepareToDisplay();
		CellConstraints cc = new CellConstraints();
		// Drops the single-cell layout from prepareToDisplay for a title row plus a growing table
		// row; the scroll pane goes straight into the panel instead of the overlay.
		removeAll();
		setLayout(new FormLayout("default:grow", "2dlu, default, 2dlu, fill:default:grow"));
		// Title
		JLabel titleLabel = new JLabel();
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		titleLabel.setForeground(Color.GRAY);
		titleLabel.setText(i18n.denum(Perspective.STATUS));
		titleLabel.setIcon(images.getIcon("/fonts/fa-flag-checkered.16.90.90.90", 14));
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click on the title opens the gadget settings menu.
				setupGadget();
			}
		});
		add(titleLabel, cc.xy(1, 2));
		
		// The table
		add(scrollPane, cc.xy(1, 4));
	}

	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#prepareToDisplay()
	 */
	@Override
	public void prepareToDisplay() {
		// Later calls only resubscribe and refresh, so components and listeners are not built
		// twice.
		if (prepared) {
			activate(true);
			return;
		}
		initComponents();
		table = new ThisTable();
		table.setName("ThisTable");
		scrollPane.setViewportView(table);
		// Subscribes the annotated handlers to the event bus; activate(false) removes them again.
		AnnotationProcessor.process(this);
		// The scroll pane was added by initComponents; it is removed here so the overlay can wrap
		// it and take its cell.
		remove(scrollPane);
		overlay = new DefaultOverlayable(scrollPane);
		String label = i18n.getString("common.NOPR");
		// Gray text shown over the table while the model has no rows.
		overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{"+label+":f:gray}"));
		CellConstraints cc = new CellConstraints();
		add(overlay, cc.xy(1, 1));
		refresh(true);
		// Set only after the first forced refresh has built the model and headers.
		prepared = true;
		if (config != null && config.getBoolean("names", false)) {
			setShowNames(true);
		}
		if (config != null && config.getBoolean("pack", false)) {
			setAutosize(true);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#activate(boolean)
	 */
	@Override
	public void activate(boolean activate) {
		// Event bus
		if (activate) {
			AnnotationProcessor.process(this);
			// Re-publishes the selection for the last clicked cell, so other views pick up where
			// the panel left off.
			setContext(makeSelectionEvent(lastRow, lastCol));
			overlay.setOverlayVisible(model == null ? true : model.getRowCount() == 0);
			// Non-forced, so the model is rebuilt only if the number of devices changed while
			// inactive.
			refresh(false);
		} else {
			AnnotationProcessor.unprocess(this);
		}
		if (model != null) {
			model.activate(activate);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.dashboard.GadgetView#setupGadget()
	 */
	@Override
	public void setupGadget() {
		JPopupMenu menu = new JPopupMenu();
		
		// Show device name prefix
		JCheckBoxMenuItem fitem = new JCheckBoxMenuItem(i18n.getString("StatusView.showNames.text"));
		fitem.setFont(fitem.getFont().deriveFont(Font.PLAIN));
		// Assumes config is set; this menu is only reachable from the gadget title label.
		fitem.setSelected(config.getBoolean("names", false));
		fitem.addActionListener(event -> {
				setShowNames(fitem.isSelected());
		});
		menu.add(fitem);
		// Auto-size all columns
		JCheckBoxMenuItem item1 = new JCheckBoxMenuItem(i18n.getString("StatusView.autosizeToggle.text"));
		item1.setFont(fitem.getFont().deriveFont(Font.PLAIN));
		item1.setSelected(table.getAutoResizeMode() == JTable.AUTO_RESIZE_ALL_COLUMNS);
		item1.addActionListener(event -> {
				setAutosize(item1.isSelected());
		});
		menu.add(item1);
		
		// Show the menu at the current mouse position
		Point point = MouseInfo.getPointerInfo().getLocation();
		// Moves the screen-absolute pointer position into the scroll pane's coordinates, so the
		// menu opens under the cursor.
		SwingUtilities.convertPointFromScreen(point, scrollPane);

		menu.show(scrollPane, point.x, point.y);
	}
	
	@Override
	public GadgetConfig getGadgetConfig() {
		return config;
	}

	@Override
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		refresh(true);
	}
	
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetChange(String topic, ID id) {
		Program program = model.getProgram(table.getSelectedRow());
		// Only publishes when nothing is shown or the panel is not linked to lines or targets; a
		// linked selection is left as it is.
		if ((model.getRowCount() == 0) || SelectionContext.NONE.equals(contextType)) {
			setContext(new StatusSelectionEvent(program));
		}
	}
	
	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleTargetConnection(String topic, ConnectivityEvent event) {
		model.rebuild();
		// The selection is cleared only when the lost connection belongs to the device of the last
		// clicked row and the panel is linked.
		if (event.isLost() && event.isFor(model.getTarget(lastRow)) && !SelectionContext.NONE.equals(contextType)) {
			setContext(null);
		}
	}
	
	@EventTopicSubscriber(topic="IMAGE_RELOADED")
	public void handleTargetImage(String topic, ID did) {
		model.rebuild();
		if (did != null && did.equals(model.getTarget(lastRow))) {
			setContext(null);
		}
	}
	
	@EventTopicSubscriber(topic="CHANGE_CONTEXT_PROJECTS")
	public void handleContexProjectChange(String topic, Object object) {
		// Deferred to the event dispatch thread, because the rebuild touches Swing components.
		SwingUtilities.invokeLater(() -> {
			refresh(true);
			setContext(null);
		});
	}
	
	@EventTopicSubscriber(topic="INITIALIZATION")
	public void handleProgress(String topic, ProgressEvent event) {
		// Acts only when initialization reports 100 worked; earlier progress events are ignored.
		if (event.getWorked() == 100) {
			refresh(false);
			setContext(null);
		}
	}
	
	public void setAutosize(boolean auto) {
		table.setAutoResizeMode(auto ? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);
		for (int i=0; i < tableColumns.getColumnCount(); i++) {
			// A minimum width of 0 lets auto-resize shrink columns to fit; without auto-resize,
			// columns keep at least 40 pixels.
			tableColumns.getColumn(i).setMinWidth(auto ? 0 : 40);
		}
		Tables.packTable(table, 2);
		if (config != null) {
			config.getParams().put("pack", Boolean.toString(auto));
		}
	}
	
	/**
	 * Changes the selection mode and at once publishes an event for the current selection under
	 * the new mode.
	 */
	public void link(SelectionContext type) {
		contextType = type;
		int[] selection = table.getSelectedRows();
		Program program = model.getProgram(table.getSelectedRow());
		StatusSelectionEvent event = null;
		switch (contextType) {
		case LINE:
			if (selection.length > 0) {
				Pair<Integer, Integer> interval = new Pair<>();
				interval.setFirst(selection[0]);
				// Selection is a single interval, so the first and last selected rows bound it;
				// for example, rows 3 to 5 give the pair (3, 5).
				interval.setSecond(selection[selection.length-1]);
				event = new StatusSelectionEvent(program, model.getLines(interval));
			}
			break;
		case TARGET:
			if (selection.length > 0) {
				// Uses the device of the first selected row only.
				event = new StatusSelectionEvent(program, Helper.device2Lines(model.getTarget(selection[0])));
			}
			break;
		case NONE:
			event = new StatusSelectionEvent();
			break;
		default:
			break;
		}
		// With LINE or TARGET and no selected rows, event stays null, which clears the context.
		setContext(event);
	}
	
	public void refresh(boolean force) {
		if (!Context.isRepoReady()) {
			return;
		}
		if (!force) {
			// Counts only: replacing one device with another keeps the size equal and skips the
			// rebuild.
			if (Context.getDeviceIDs().size() == builtFor.size()) {
				return;
			}
		}
		// Rebuild
		builtFor = Context.getDeviceIDs();
		if (model != null) {
			// Deactivated before replacement so the old model stops receiving updates.
			model.activate(false);
			model = new StatusModel();
			model.activate(true);
		} else {
			model = new StatusModel();
			model.activate(true);
		}
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				int count = model.getRowCount();
				overlay.setOverlayVisible(count == 0);
				// An unlinked panel never clears the context on model changes. A linked one clears
				// it once the table is empty or loses its selection.
				if (SelectionContext.NONE.equals(contextType)) {
					return;
				}
				if (count != 0 && table.getSelectedRow() != -1) {
					return;
				}
				setContext(null);
			}
		});
		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setRowHeight(25);
		table.setNonContiguousCellSelection(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// Each rebuild adds another adapter; the first one consumes the click, so the rest return
		// at once.
		table.addMouseListener(new TableMouseAdapter());
		
		tableColumns = table.getColumnModel();
		// Column index is taken to equal the enum ordinal here, while the grouped columns below
		// are looked up through the model.
		tableColumns.getColumn(StatusColumn.Type.PSTATE.ordinal()).setCellRenderer(new ProgramStateWithLeftCellRenderer());
		
		table.setNestedTableHeader(true);
		NestedTableHeader header = (NestedTableHeader)table.getTableHeader(); 
		// The flow group title names the unit chosen by Context.isUsaMetrics.
		TableColumnGroup group = new TableColumnGroup(i18n.getString(Context.isUsaMetrics() ? "common.FLOW_GM" : "common.FLOW_M3H"));
		group.add(tableColumns.getColumn(model.getColumnNumber(Type.FLOW_CURR)));
		group.add(tableColumns.getColumn(model.getColumnNumber(Type.FLOW_NOM)));
		header.addColumnGroup(group);
		for (int i=0; i < tableColumns.getColumnCount(); i++) {
			tableColumns.getColumn(i).setMinWidth(40);
		}
		// Local fertilization
		int nofFerts = Helper.getMaxNofFertilizers(false);
		if (nofFerts > 0) {
			TableColumnGroup fertGroup = new TableColumnGroup(i18n.getString("common.LFERTILIZATION"));
			for (int i=0; i<nofFerts; i++) {
				// Each fertilizer gets a sub-group titled by its 1-based number; for example, two
				// fertilizers give groups "1" and "2", each holding a remaining-amount and a flow
				// column.
				group = new TableColumnGroup(Integer.toString(i+1));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_FERT_LEFT, i)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_FERT_FLOW, i)));
				fertGroup.add(group);
			}
			// pH and EC groups appear only when an EC/pH controller is present for that
			// fertilization kind.
			if (Helper.hasEcphController(false)) {
				group = new TableColumnGroup("pH");
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_PH_PLAN)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_PH_AVG)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_PH_ACTUAL)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_PH_SCALE)));
				fertGroup.add(group);
				group = new TableColumnGroup("EC");
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_EC_PLAN)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_EC_AVG)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_EC_ACTUAL)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.LOCAL_EC_SCALE)));
				fertGroup.add(group);
			}
			header.addColumnGroup(fertGroup);
		}
		// Central fertilization
		nofFerts = Helper.getMaxNofFertilizers(true);
		if (nofFerts > 0) {
			TableColumnGroup fertGroup = new TableColumnGroup(i18n.getString("common.CFERTILIZATION"));
			for (int i=0; i<nofFerts; i++) {
				group = new TableColumnGroup(Integer.toString(i+1));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_FERT_LEFT, i)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_FERT_FLOW, i)));
				fertGroup.add(group);
			}
			if (Helper.hasEcphController(true)) {
				group = new TableColumnGroup("pH");
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_PH_PLAN)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_PH_AVG)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_PH_ACTUAL)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_PH_SCALE)));
				fertGroup.add(group);
				group = new TableColumnGroup("EC");
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_EC_PLAN)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_EC_AVG)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_EC_ACTUAL)));
				group.add(tableColumns.getColumn(model.getColumnNumber(Type.CENTRAL_EC_SCALE)));
				fertGroup.add(group);
			}
			header.addColumnGroup(fertGroup);
		}

		// Fixed 60-pixel height for the nested header levels.
		header.setPreferredSize(new Dimension(tableColumns.getTotalColumnWidth(), 60));
		// Preferred viewport height is rows times row height plus header; for example, 4 rows give
		// 100 pixels plus the header.
		table.setPreferredScrollableViewportSize(new Dimension(tableColumns.getTotalColumnWidth(), (model.getRowCount() * table.getRowHeight()) + header.getHeight()));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Tables.packTable(table, 2);
		overlay.setOverlayVisible(model.getRowCount() == 0);
		if (table.getRowCount() > 0) {
			// Cell (0, 0) selects every row of the first row's target, because column 0 expands to
			// target rows.
			setContext(makeSelectionEvent(0,0));
		} else {
			setContext(null);
		}
	}
	
	public void setShowNames(boolean showNames) {
		model.setShowNames(showNames);
		if (config != null) {
			config.getParams().put("names", Boolean.toString(showNames));
		}
	}
	
	// Private methods

	class TableMouseAdapter extends MouseAdapter {
		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.isConsumed()) {
				return;
			}
			// Selection is cleared first; a click outside the rows then leaves nothing selected.
			table.clearSelection();
			lastRow = table.rowAtPoint(e.getPoint());
			lastCol = table.columnAtPoint(e.getPoint());
			e.consume();
			StatusSelectionEvent event = makeSelectionEvent(lastRow, lastCol);
			setContext(event);
			// The program is pulsed on every click, even in gadget mode where setContext publishes
			// nothing.
			BusEvents.pulse(event.getProgram());
			// Right clicks on column 0 open no context menu.
			if (Helper.isRightClick(e) && lastCol > 0) {
				JPopupMenu menu = Menus.createContextMenu(model.getProgram(lastRow));
				menu.show(table, e.getX(), e.getY());
			}
		}
	}
		
	class ThisTable extends CellSpanTable {
		@Override
		public String getToolTipText(MouseEvent event) {
			Point p = event.getPoint();
			return model.getTooltip(rowAtPoint(p), columnAtPoint(p));
		}
		
		@Override
		public Point getToolTipLocation(MouseEvent event) {
			Point p = event.getPoint();
			// Returning null when a cell has no tooltip leaves placement to Swing; otherwise the
			// tip shows 20 pixels right of the pointer.
			if (model.getTooltip(rowAtPoint(p), columnAtPoint(p)) == null) {
				return null;
			}
			Point point = event.getPoint();
			point.x += 20;
			return point;
		}
	}


	/**
	 * Selects the row range that the clicked cell stands for and builds the matching event. Column
	 * 0 spans the row's whole target, column 1 its program, and any other column only that row.
	 */
	private StatusSelectionEvent makeSelectionEvent(int row, int col) {
		if (model == null) {
			return null;
		}
		Program program = model.getProgram(row);
		Pair<Integer, Integer> interval = new Pair<>(row,row);
		if (col == 0) {
			interval = model.getTargetRows(row);
		} else if (col == 1) {
			interval = model.getProgramRows(row);
		}
		int rows = table.getRowCount();
		// Both ends must lie within 0 and rows - 1; a click below the last row gives (-1, -1) and
		// leaves the selection unchanged.
		if ((rows > 0) && (rows > interval.getFirst()) && (rows > interval.getSecond()) && interval.getFirst() >= 0 && interval.getSecond() >= 0) {
			table.setRowSelectionInterval(interval.getFirst(), interval.getSecond());
			// lastRow moves to the top of the interval, so later reactivation reselects the same
			// block.
			lastRow = interval.getFirst();
		}
		
		switch (contextType) {
		case LINE:
			return new StatusSelectionEvent(program, model.getLines(interval));
		case TARGET:
			return new StatusSelectionEvent(program, Helper.device2Lines(model.getTarget(row)));
		default:
			return new StatusSelectionEvent(program);
		}
	}

	/**
	 * Publishes only in the plain view; gadgets never change the shared selection. A null event is
	 * published as is.
	 */
	private void setContext(StatusSelectionEvent event) {
		if (config == null) {
			BusEvents.pulse(event);
		}
	}
		
	
	private JScrollPane scrollPane;
	/**
	 * One growing cell; prepareToDisplay later swaps the scroll pane for the overlay in that cell.
	 */
	private void initComponents() {
		scrollPane = new JScrollPane();
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));
		add(scrollPane, cc.xy(1, 1));
	}

}
