/*
 * Shows the current program as an editable planning grid or, when there is none, a gray hint
 * overlay, swapping the two in the panel's single layout cell. On activation it subscribes its
 * annotated handlers and asks ProgramManager for the current program; PROGRAMS events then decide
 * whether to rebuild, clear or keep the view. Each rebuild makes a fresh ProgramEditorModel seeded
 * with edits stashed for that program id, then builds a scroll pane with nested valve-group
 * headers, header tooltips and column widths. Cell clicks and header clicks are passed to the
 * manager, which also builds the popup menus.
 */
package com.evreto.dream.console.views.plan.program;

import com.google.common.collect.Maps;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabelBuilder;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.utils.Tooltips;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ProgramEditorPanel extends ConsoleView {

	/**
	 * Hint shown in place of the grid; it is set to null once a program is displayed, and its
	 * visibility is what lets displayEditor(null) skip rebuilding it.
	 */
	private DefaultOverlayable overlay;
	private TableScrollPane tablePane;
	private ProgramEditorModel model;
	private CellStyleTable mainTable;
	private CellStyleTable headerTable;
	private ProgramManager manager;
	/**
	 * Pending edit tables keyed by program id. A program's edits are stashed here when another
	 * program or the overlay replaces it, so they come back when it is reopened. SAVED and UNDONE
	 * clear the whole map.
	 */
	private Map<ID, Table<Boolean>> changes;
	private HeaderMouseAdapter headerMouseAdapter;
	private Localizer i18n = Context.getBean(Localizer.class);
	private boolean showNames;
	private Logger log = Logger.getLogger(getClass());
	private JScrollPane scrollPane;

	public ProgramEditorPanel() {
		// Preparing in the constructor means later prepareToDisplay calls only reactivate, because
		// of the prepared guard.
		prepareToDisplay();
	}
		
	@Override
	public void prepareToDisplay() {

		// already prepared
		if (prepared) {
			activate(true);
			return;
		}

		// create components
		initComponents();

		// create Program manager
		manager = Context.getBean(ProgramManager.class);
		
		// create changes map
		changes = Maps.newHashMap();
		
		// remove initial table pane
		remove(scrollPane);
		
		// add overlay
		overlay = new DefaultOverlayable(scrollPane);
		overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{"+i18n.getString("ProgramEditorPanel.overlay")+":f:gray}"));
		CellConstraints cc = new CellConstraints();
		add(overlay, cc.xy(1,1));

		// activate
		activate(true);
		
		// done
		prepared = true;
	}
	
	@Override
	public void activate(boolean activate) {
		
		// active control
		if (activate) {
			// Subscribing here and unsubscribing on deactivation keep PROGRAMS events from
			// reaching a hidden panel; deactivation leaves the components as they are.
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
		
		// display editor
		if (activate) {
			// The manager's current program may be null, which puts the overlay back.
			displayEditor(manager.getCurrentProgram());
		}

	}

	public void setEditable(boolean editable) {
		// Only the table shown now is affected; displayEditor builds a new table on every rebuild.
		if (mainTable != null) {
			mainTable.setEnabled(editable);
		}
	}

	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	@Override
	public void handleLocaleChange(String topic, Locale locale) {
	}
	
	@EventTopicSubscriber(topic = "PROGRAMS")
	public void handleProgramEvent(String topic, PmEvent event) {
		// current is the program of the shown model; incoming is looked up by the event's pid and
		// is used only by the selection, add/restructure and save/undo cases.
		Program current = model != null ? model.getProgram() : null;
		Program incoming = (Program) Context.getObject(event.getPid());
		switch (event.getAction()) {
		
		// program selected ?
		case SELECTED:
			// A multiple selection shows the hint; a single selection rebuilds only when it
			// differs from the shown program, so reselecting it keeps the table and its cell
			// selection.
			if (event.isMultiple()) {
				displayEditor(null);
				break;
			} else if (current == null || (current != null && !current.getId().equals(event.getPid()))) { 
				displayEditor(incoming);
			}
			break;

		// program was removed ?
		case REMOVED:
			if (current != null && current.getId().equals(event.getPid())) {
				displayEditor(null);
			}
			break;

		// program library cleared ?
		case CLEARED:
			displayEditor(null);
			break;

			// program added ?
		case ADDED:
		case RESTRUCTURED:
			// Rebuilding the shown program picks up its new structure, and its edits carry over
			// because displayEditor stashes them before creating the new model.
			if (current != null && incoming != null && incoming.getId().equals(current.getId())) {
				displayEditor(incoming);
			}
			break;
			
		// program was saved?
		case SAVED:
		case UNDONE:
			// The map is cleared and the model reset before displayEditor runs, so the stash it
			// takes of the outgoing model is empty instead of putting the old edits back.
			changes.clear();
			if (model != null) {
				model.resetChanges();
			}
			displayEditor(incoming);
			break;

		}	
	}

	private void displayEditor(Program program) {

		// do we have to remove the overlay
		if (program == null && overlay != null && overlay.isVisible()) {
			// The hint is already on screen, so there is nothing to remove or stash.
			return;
		} else if (program == null) {
			if (tablePane != null) {
				remove(tablePane);
			}
			// Each time the hint returns, a new overlay wraps the same scrollPane.
			overlay = new DefaultOverlayable(scrollPane);
			overlay.addOverlayComponent(StyledLabelBuilder.createStyledLabel("{"+i18n.getString("ProgramEditorPanel.overlay")+":f:gray}"));
			CellConstraints cc = new CellConstraints();
			add(overlay, cc.xy(1, 1));
			overlay.setOverlayVisible(true);
			if (model != null) {
				// The edits of this model are stashed, as when another program replaces it, so
				// they come back when the program is reopened.
				changes.put(model.getProgram().getId(), model.getChanges().clone());
				model.activate(false);
			}
			model = null;
			updateUI();
			return;
		} else if (overlay != null) {
			remove(overlay);
			overlay = null;
		}

		if (tablePane != null) {
			remove(tablePane);
		}
		
		// clean up current model
		if (model != null) {
			// The outgoing model's edits are copied under its program id before it is deactivated,
			// so switching back restores them.
			changes.put(model.getProgram().getId(), model.getChanges().clone());
			model.activate(false);
		}

		// create model
		try {
			// changes.get yields null for a program with no stashed edits; on a failure the error
			// is logged and shown, and no new pane is added.
			model = new ProgramEditorModel(program, changes.get(program.getId()), showNames);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
			return;
		}
		
		// create table pane
		tablePane = createTablePane();
		mainTable = (CellSpanTable)tablePane.getMainTable();
		// Editing starts on a double click, so a single click stays free for selection and the
		// popup menus.
		mainTable.setClickCountToStart(2);
		mainTable.setColumnSelectionAllowed(true);
		mainTable.setRowSelectionAllowed(true);
		mainTable.setRowHeight(20);
		mainTable.setNonContiguousCellSelection(false);
		mainTable.addMouseListener(new TableMouseAdapter());
		mainTable.setNestedTableHeader(true);
		Tables.installEditingKeys(mainTable);
		// The clipboard attaches itself to the table; the instance is not kept.
		new TableClipboard(mainTable);
		
		// create the group valves headers
		TableColumnModel columnModel = mainTable.getColumnModel();
		NestedTableHeader header = (NestedTableHeader) mainTable.getTableHeader();
		header.setReorderingAllowed(false);
		// currentValveColumn walks the columns in sequence order, one column per valve or one per
		// grouped unit. With units of 1 valve, 3 ungrouped valves and 2 grouped valves: column 0
		// is skipped, columns 1 to 3 get a group header named after the second unit, and the
		// grouped unit takes column 4 with no group.
		int currentValveColumn = 0;
		List<SequenceUnit> sequence = program.getSequence();
		for (SequenceUnit unit : sequence) {

			// a groupped unit occupies a single column
			int nofValves = unit.isGroupped() ? 1 : unit.getValves().size();
			
			// there is a single valve only
			if (nofValves == 1) {
				currentValveColumn++;
				continue;
			}
			
			// create group
			TableColumnGroup group = new TableColumnGroup(unit.toString());
			for (int i = 0; i < nofValves; i++) {
				group.add(columnModel.getColumn(currentValveColumn++));
			}
			header.addColumnGroup(group);
		}
		
		// add mouse motion adapter (and tool tip manager) for the header
		headerMouseAdapter = new HeaderMouseAdapter();
		header.addMouseListener(headerMouseAdapter);
		header.addMouseMotionListener(headerMouseAdapter);
		// Columns whose sequence valve belongs to a ValveGroup get the group's HTML tooltip; the
		// rest get the valve name.
		for (int i=0; i < columnModel.getColumnCount(); i++) {
			TableColumn col = columnModel.getColumn(i);
			SequenceValve svalve = program.getSequenceValve(i);
			ValveGroup group = svalve.getGroup(); 
			if (group != null) {
				headerMouseAdapter.setToolTip(col, Tooltips.tooltips2html(Tooltips.getTooltips(group)));
			} else {
				headerMouseAdapter.setToolTip(col, program.getSequenceValve(i).getValve().getName());
			}
			col.setMinWidth(60); 
		}

		// adjust row header table
		headerTable = (CellSpanTable)tablePane.getRowHeaderTable();
		// The row header column has a fixed width of 200 px.
		headerTable.getColumnModel().getColumn(0).setMinWidth(200);
		headerTable.getColumnModel().getColumn(0).setMaxWidth(200);
		headerTable.setFillsBottom(false);
		
		// setup auto resize mode
		boolean tooWide = columnModel.getTotalColumnWidth() > getWidth() - headerTable.getColumnModel().getTotalColumnWidth();
		mainTable.setAutoResizeMode(tooWide ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_ALL_COLUMNS);
		Tables.packTable(mainTable, 1);

		// add table and update UI
		CellConstraints cc = new CellConstraints();
		add(tablePane, cc.xy(1,1));
		updateUI();
	}

	/**
	 * The cast to CellSpanTable in displayEditor relies on this override. The nested header asks
	 * the table for a tooltip first, paints the header area past the last column, and fixes its
	 * height at 50 px for the group row.
	 */
	private TableScrollPane createTablePane() {
		
		// create table scroll pane
		TableScrollPane pane = new TableScrollPane(model, false) {
			@Override
			protected JTable createTable(TableModel model, boolean sortable) {
				JTable table = new CellSpanTable() {
					@Override
					protected JTableHeader createDefaultTableHeader() {
						if (isNestedTableHeader()) {
							final CellSpanTable table = this;
							return new NestedTableHeader(getColumnModel()) {
								@Override
								public String getToolTipText(MouseEvent event) {
									// Without a table tooltip, the header falls back to the text
									// HeaderMouseAdapter sets on it.
									String toolTipText = table.getTableHeaderToolTipText(event);
	
									if (toolTipText != null)
										return toolTipText;
	
									return super.getToolTipText(event);
								}
	
								@Override
								public void paintComponent(Graphics g) {
									super.paintComponent(g);
	
									// HACK to draw the rest of header pane
									table.paintFillHeader(g);
								}
	
								// HACK
								@Override
								public Dimension getPreferredSize() {
									Dimension d = super.getPreferredSize();
									d.height = 50;
									return d;
								}
							};
						}
						else {
							return super.createDefaultTableHeader();
						}
					}
				};
				table.setModel(model); 
				return table; 
			}	
		};

		// return the scroll pane
		return pane;
	}

	// ***********************************************************************
	// define table mouse adapter
	// ***********************************************************************
	class TableMouseAdapter extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			int row = mainTable.rowAtPoint(e.getPoint());
			int col = mainTable.columnAtPoint(e.getPoint());
			// The clicked cell is selected explicitly, so a right click, which JTable does not
			// select by itself, moves the selection before the manager and the menus read it.
			mainTable.changeSelection(row, col, false, false);
			PlanningRow prow = model.getPlanningRow(row);
			PlanningColumn pcol = model.getPlanningColumn(col);
			manager.cellSelected(prow, pcol);
			// media sets
			if (Helper.isRightClick(e) && manager.canUseFertsets(prow, pcol)) {
				displayPopupMenu(e.getPoint(), prow, pcol);
			// water reset
			} else if (Helper.isRightClick(e) && manager.canResetWaterByTime(prow, pcol)){
				displayWaterResetMenu(e.getPoint(), prow, pcol);								
			}
		}
	}

	// ***********************************************************************
	// handle menu
	// ***********************************************************************
	private void displayPopupMenu(Point point, PlanningRow prow, PlanningColumn pcol) {
		JPopupMenu menu = manager.createFertSetsMenu(model, prow, pcol);
		// The menu opens at the click point, in table coordinates.
		menu.show(mainTable, point.x, point.y);
	}

	private void displayWaterResetMenu(Point point, PlanningRow prow, PlanningColumn pcol) {
		JPopupMenu menu = manager.createWaterResetMenu(model, prow, pcol);
		menu.show(mainTable, point.x, point.y);
	}

	// ***********************************************************************
	// define and create header mouse adapter
	// ***********************************************************************
	class HeaderMouseAdapter extends MouseAdapter {
		
		/**
		 * Tooltips are keyed by TableColumn instance; each rebuild creates a new adapter and fills
		 * it again.
		 */
		private Map<TableColumn, String> tips = Maps.newHashMap();
		private TableColumn curCol;

		public void setToolTip(TableColumn col, String tooltip) {
			// A null tooltip removes the column's entry.
			if (tooltip == null) {
				tips.remove(col);
			} else {
				tips.put(col,tooltip);
			}
		}
		@Override
		public void mouseClicked(MouseEvent evt) {
			JTableHeader header = (JTableHeader)evt.getSource();
			// Column reordering is disabled, so the view index given to the manager matches the
			// model index; outside every column it is -1.
			manager.track(header.columnAtPoint(evt.getPoint()));
		}

		@Override
		public void mouseMoved(MouseEvent evt) {
			TableColumn col = null;
			JTableHeader header = (JTableHeader) evt.getSource();
			JTable table = header.getTable();
			TableColumnModel colModel = table.getColumnModel();
			// Outside every column the index is -1 and col stays null, so tips.get(null) clears
			// the tooltip. The text is set only when the column under the mouse changes, not on
			// every move.
			int vColIndex = colModel.getColumnIndexAtX(evt.getX());
			if (vColIndex >= 0) {
				col = colModel.getColumn(vColIndex);
			}
			if (col != curCol) {
				header.setToolTipText(tips.get(col));
				curCol = col;
			}
		}
	};

	/**
	 * The flag is kept for later models; if a program is shown, its model is updated and the table
	 * is rebuilt, which also stashes and restores the pending edits.
	 */
	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
		if (model != null) {
			model.setShowNames(showNames);
			displayEditor(model.getProgram());
		}
	}

	private void initComponents() {
		scrollPane = new JScrollPane();
		CellConstraints cc = new CellConstraints();
		// A single cell that grows both ways; the scroll pane, the overlay and the table pane are
		// each placed at (1,1) and swapped by remove and add.
		setLayout(new FormLayout(
			"default:grow", 
			"fill:default:grow"));
		add(scrollPane, cc.xy(1,1));
	}

}
