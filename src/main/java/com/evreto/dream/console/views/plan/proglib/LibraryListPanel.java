/*
 * Shows program library entries in a sortable table backed by LibraryListModel and keeps the table
 * selection in step with ProglibManager's current program. Clicks, navigation keys and bus events
 * set the manager's current program and pulse LIBRARY_SELECTED, and a double-click opens a wizard
 * page through the manager. Column setup rebuilds columns from the model, applies renderers,
 * restores hidden columns saved in user preferences, removes option-disabled columns and packs
 * widths. The column model listener is detached during that rebuild and reattached at the end, so
 * the rebuild's own additions and removals are not saved. Event subscriptions are registered on
 * activation and removed on deactivation.
 */
package com.evreto.dream.console.views.plan.proglib;

import static com.evreto.dream.console.Topics.LIBRARY_SELECTED;
import static com.evreto.dream.console.views.plan.program.Columns.COMPLETION;
import static com.evreto.dream.console.views.plan.program.Columns.COND;
import static com.evreto.dream.console.views.plan.program.Columns.CYCLES;
import static com.evreto.dream.console.views.plan.program.Columns.CYCLES_LEFT;
import static com.evreto.dream.console.views.plan.program.Columns.DIRTY;
import static com.evreto.dream.console.views.plan.program.Columns.ID;
import static com.evreto.dream.console.views.plan.program.Columns.INTERVAL;
import static com.evreto.dream.console.views.plan.program.Columns.INTERVAL_LEFT;
import static com.evreto.dream.console.views.plan.program.Columns.PRIORITY;
import static com.evreto.dream.console.views.plan.program.Columns.RSET;
import static com.evreto.dream.console.views.plan.program.Columns.RSTATE;
import static com.evreto.dream.console.views.plan.program.Columns.SCHEDULE;
import static com.evreto.dream.console.views.plan.program.Columns.SEQUENCE;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.StyledTextCellRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.console.views.plan.program.Columns;
import com.evreto.dream.console.views.plan.wizard.PageID;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class LibraryListPanel extends ConsoleView 
	{
	private LibraryListModel model;
	/**
	 * Shared with other views through Context; its current program is what the table selection
	 * follows.
	 */
	private ProglibManager manager = Context.getBean(ProglibManager.class);
	/**
	 * Preferences key under which the JSON array of hidden column indices is stored.
	 */
	private static final String COLUMNS = "COLUMNS";
	/**
	 * A single instance is kept so the exact listener can be removed before column rebuilds and
	 * added back afterwards.
	 */
	private ThisTableColumnModelListener columnListener = new ThisTableColumnModelListener();
	/**
	 * Kept so its listeners can be uninstalled before setupColumns builds a new installer.
	 */
	private TableHeaderPopupMenuInstaller installer;
	
	public LibraryListPanel() 
		{
		prepareToDisplay();
		}
			
	@Override
	public void prepareToDisplay() 
		{
		// On later calls only reactivates, so the table, model and listeners are not built or
		// added a second time.
		if (prepared) { activate (true); return; }
		initComponents();
		// Replaces the table made in initComponents, so the anonymous mouse listener added there
		// is not on the displayed table; clicks reach tableMouseClicked through ThisMouseAdapter
		// instead.
		table = new ThisTable();
		scrollPane1.setViewportView(table);
		model = new LibraryListModel();
		table.setModel (model);
		table.setName ("programsTable");
        TableColumnModel columnsModel = table.getColumnModel();
        table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed (false);
        table.setColumnSelectionAllowed (false); 
		table.setRowSelectionAllowed (true);
		table.setClickCountToStart (2);
		// With a click count of 2 to start editing, Enter gives a keyboard way to start editing
		// while focus is inside the table.
		table.getInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), "startEditing");
		table.putClientProperty ("terminateEditOnFocusLost", Boolean.TRUE);
		// Rows are twice the font size, e.g. a 12 pt font gives 24 px rows.
		table.setRowHeight (table.getFont().getSize() * 2);
		table.setNonContiguousCellSelection (false);
        // Header height is fixed at 25 px; the width is the total column width at this moment,
        // before columns are set up.
        table.getTableHeader().setPreferredSize (new Dimension (columnsModel.getTotalColumnWidth(), 25));
		table.addKeyListener (new ThisKeyAdapter());
		table.addMouseListener (new ThisMouseAdapter());
		// Columns are set up before activate, which may rebuild them again when the manager
		// reports a layout is required.
		setupColumns();
		activate (true);
		prepared = true;
		}
	
	/**
	 * Tooltips come from the model per cell; the view row goes through getActualRowAt and the view
	 * column through convertColumnIndexToModel, so sorting and hidden columns do not shift the
	 * lookup.
	 */
	class ThisTable extends SortableTable
		{
		public String getToolTipText(MouseEvent event) 
			{
            Point p = event.getPoint(); 
            int column = convertColumnIndexToModel (columnAtPoint (p)); 
            return model.getTooltip (getActualRowAt (rowAtPoint (p)), column);
			} 
		 
		public Point getToolTipLocation(MouseEvent event) 
			{
            // Returning null leaves placement to Swing when the cell has no tooltip; otherwise the
            // tip sits 20 px right of the pointer.
            if (getToolTipText(event) == null) { return null; }
            Point point = event.getPoint();
            point.x += 20;
            return point;
			}
		}
	
	/**
	 * Right clicks are handled on release and all other clicks on click, so each click reaches
	 * tableMouseClicked once through this adapter.
	 */
	class ThisMouseAdapter extends MouseAdapter
		{
		public void mouseClicked(MouseEvent e) 
			{
			if (!Helper.isRightClick (e)) { tableMouseClicked (e); }
			}

		public void mouseReleased(MouseEvent e) 
			{
			if (Helper.isRightClick (e)) { tableMouseClicked (e); }
			}
		}
	
	class ThisKeyAdapter extends KeyAdapter
		{
		@Override
		public void keyReleased (KeyEvent e) 
			{
			if (model == null) { return; }
			int code = e.getKeyCode();
			// Only the four navigation keys change the current program; other keys leave it as it
			// is.
			if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP || code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_PAGE_DOWN)
				{
				Program program = model.getProgramAt (table.getActualRowAt (table.getSelectedRow()));
				manager.setCurrentProgram (program);
				}
			}
		}
	
	/**
	 * Column additions and removals come from showing or hiding columns, so each one rewrites the
	 * saved hidden-column list.
	 */
	class ThisTableColumnModelListener implements TableColumnModelListener
		{
		@Override
		public void columnAdded (TableColumnModelEvent e) 
			{
			saveColumns();
			// A column shown again gets default sizing, so the fixed-width columns are repinned.
			packNonResizableColumns();
			}

		@Override
		public void columnRemoved (TableColumnModelEvent e) 
			{
			saveColumns();
			}

		@Override
		public void columnMoved (TableColumnModelEvent e) { }
		@Override
		public void columnMarginChanged (ChangeEvent e) { }
		@Override
		public void columnSelectionChanged (ListSelectionEvent e) { }
		}
	
	@Override
	public void activate (boolean activate)
		{
		model.activate (activate);
		if (activate)
			{
			// Registers the annotated subscriber methods with the event bus; unprocess below
			// removes them so an inactive panel stops reacting.
			AnnotationProcessor.process (this);
			// The manager's flag requests a full column rebuild once, after which it is cleared.
			if (manager.isLayoutRequired())
				{
				table.getColumnModel().removeColumnModelListener (columnListener);
				setupColumns();
				manager.setLayoutRequired (false);
				}
			}
		else
			{
			AnnotationProcessor.unprocess (this);	
			}
		if (activate)
			{
			// Each activation re-syncs the selection with the manager and pulses LIBRARY_SELECTED.
			forceSelection();
			}
		}
	
	@Override
    @EventTopicSubscriber (topic = "CHANGE_LOCALE")
	public void handleLocaleChange (String topic, Locale locale) 
		{
		// repopulate recreates the columns, so their headers are read again from the model.
		repopulate();
		forceSelection();
		}
	
    @EventTopicPatternSubscriber(topicPattern = "LIBRARY_VIEW_UPDATE|LIBRARY_SAVED")
	public void handleUpdates (String topic, Program program)
		{
		// Reloads rows without rebuilding columns, then selects the given program or, when
		// getProgramRow returns -1, falls back to the manager's current program.
		model.populate();
		int row = model.getProgramRow (program);
		if (row == -1)
			{
			forceSelection();	
			}
		else
			{
			table.getSelectionModel().setSelectionInterval (row, row);
			}
		}
	
    @EventTopicSubscriber (topic = "DEALER_DEF_SAVED")
	public void handleDealerDefinitions (String topic, Object object) 
		{
    	// The row is looked up before repopulate, from the manager's current program.
    	int sel = model.getProgramRow (manager.getCurrentProgram());
		repopulate();
		table.getSelectionModel().setSelectionInterval (sel, sel);
		}
	
	public void forceSelection()
		{
		// When the current program is not listed, the selection is cleared, and LIBRARY_SELECTED
		// is still pulsed with the manager's current program.
		int sel = model.getProgramRow (manager.getCurrentProgram());
		if (sel == -1) 
			{ 
			table.clearSelection(); 
			}
		else
			{
			table.getSelectionModel().setSelectionInterval (sel, sel);
			}
		BusEvents.pulse (LIBRARY_SELECTED, manager.getCurrentProgram());
		}

	private void repopulate() 
		{
		// Detached so the rebuilt columns do not overwrite the saved hidden-column list;
		// packColumns reattaches it.
		table.getColumnModel().removeColumnModelListener (columnListener);
		model.populate();
		table.setModel (model);
		setupColumns();	
		}
	
	private void setupColumns()
		{
		// Discards existing columns and makes one per model column, so renderers, hidden state and
		// widths below must be reapplied each time.
		table.createDefaultColumnsFromModel();
		StyledTextCellRenderer renderer = new StyledTextCellRenderer();
		TableColumn column = getColumn (SEQUENCE);
		if (column != null) { column.setCellRenderer (renderer); }
		column = getColumn (COND);
		if (column != null) { column.setCellRenderer (renderer); }
		column = getColumn (SCHEDULE);
		if (column != null) { column.setCellRenderer (renderer); }
		// Saved hidden columns are applied after the columns exist.
		loadColumns();
		// Removes the previous installer's listeners so header popups do not build up with each
		// rebuild.
		if (installer != null) { installer.uninstallListeners(); }
		installer = new TableHeaderPopupMenuInstaller (table);
		installer.addTableHeaderPopupMenuCustomizer (buildCustomzier());
		packColumns();
		}
	
	private void packColumns() 
		{
		// Removing first keeps the listener registered at most once, since it is added back at the
		// end.
		table.getColumnModel().removeColumnModelListener (columnListener);
		packNonResizableColumns();
		// Columns whose option is disabled leave the view; removeColumn maps each enum ordinal,
		// used as the model index, to its view index and skips columns already absent.
		if (!Helper.isOptionEnabled (IDD.DREAM_ACC_RADIATION_ENABLED))
			{
			removeColumn (RSET.ordinal());
			removeColumn (RSTATE.ordinal());
			}
		if (!Helper.isOptionEnabled (IDD.DREAM_PRIORITY))
			{
			removeColumn (PRIORITY.ordinal());
			}
		if (!Helper.isOptionEnabled (IDD.DREAM_CONDITIONS))
			{
			removeColumn (COND.ordinal());
			}
		if (!Helper.isOptionEnabled (IDD.DREAM_CYCLES))
			{
			removeColumn (CYCLES.ordinal());
			removeColumn (CYCLES_LEFT.ordinal());
			removeColumn (INTERVAL.ordinal());
			removeColumn (INTERVAL_LEFT.ordinal());
			}
		Tables.packTable (table, 2);
		// Reattached last, after all programmatic column changes.
		table.getColumnModel().addColumnModelListener (columnListener);
		}

	private void packNonResizableColumns()
		{
		packNonResizable (PRIORITY.ordinal());
		packNonResizable (CYCLES.ordinal());
		packNonResizable (CYCLES_LEFT.ordinal());
		packNonResizable (COMPLETION.ordinal());
		packNonResizable (ID.ordinal());
		// DIRTY is pinned to exactly 24 px rather than packed to its content.
		packNonResizable (DIRTY, 24);
		}
	
	private void packNonResizable (int column)
		{
		// The model index becomes a view index; -1 means the column is not shown, so nothing is
		// packed.
		column = table.convertColumnIndexToView (column);
		if (column != -1) 
			{
			Tables.packColumnNonResizable (table, column, 2);
			}
		}
	
	private void packNonResizable (Columns column, int width)
		{
		TableColumn tableColumn = getColumn (column);
		if (tableColumn != null)
			{
			// Equal minimum and maximum widths fix the column at the given width.
			tableColumn.setMaxWidth (width);
			tableColumn.setMinWidth (width);
			tableColumn.setResizable (false);
			}
		}
	
	private void removeColumn (int column)
		{
		column = table.convertColumnIndexToView (column);
		if (column != -1) 
			{
			table.removeColumn (table.getColumnModel().getColumn (column));
			}
		}

	private TableColumn getColumn (Columns column)
		{
		// Returns null for a column not in the view, so callers check before using it.
		int index = table.convertColumnIndexToView (column.ordinal());
		if (index != -1)
			{
			return table.getColumnModel().getColumn (index);
			}
		return null;
		}
	
	private void tableMouseClicked (MouseEvent e)
		{
		Point p = e.getPoint();
		int row = table.rowAtPoint (p);
		Program program = model.getProgramAt (table.getActualRowAt (row));

		// A right click selects the row under the pointer before the context menu is built for
		// that program.
		if (Helper.isRightClick (e))
			{
			table.getSelectionModel().setSelectionInterval (row, row);
			manager.setCurrentProgram (program);
			BusEvents.pulse (LIBRARY_SELECTED, program);
			JPopupMenu menu = manager.createContextMenu (table, program);
			menu.show (table, e.getX(), e.getY());
			}
		manager.setCurrentProgram (program);
		BusEvents.pulse (LIBRARY_SELECTED, program);
		// A double-click opens the wizard page for the selected cell, except in read-only mode; a
		// null page means that cell has no page.
		if (e.getClickCount() == 2 && !Context.isReadOnly())
			{
			// The selected column is a view index, so its model index is what the model is asked
			// about.
			TableColumn column = table.getColumnModel().getColumn (table.getSelectedColumn());
			PageID page = model.getWizardPageName (table.getActualRowAt (table.getSelectedRow()), column.getModelIndex());
			if (page != null)
				{
				manager.edit (page);
				}
			}
		}

	/**
	 * Collects the same option-disabled columns that packColumns removes, e.g. only the four cycle
	 * and interval ordinals when cycles are disabled, sorted ascending and passed to the
	 * customizer as its hidden columns.
	 */
	private TableColumnChooserPopupMenuCustomizer buildCustomzier() 
		{
		List<Integer> columns = Lists.newArrayList();
		if (!Helper.isOptionEnabled (IDD.DREAM_ACC_RADIATION_ENABLED))
			{
			columns.add (RSET.ordinal());
			columns.add (RSTATE.ordinal());
			}
		if (!Helper.isOptionEnabled (IDD.DREAM_PRIORITY))
			{
			columns.add (PRIORITY.ordinal());
			}
		if (!Helper.isOptionEnabled (IDD.DREAM_CONDITIONS))
			{
			columns.add (COND.ordinal());
			}
		if (!Helper.isOptionEnabled (IDD.DREAM_CYCLES))
			{
			columns.add (CYCLES.ordinal());
			columns.add (CYCLES_LEFT.ordinal());
			columns.add (INTERVAL.ordinal());
			columns.add (INTERVAL_LEFT.ordinal());
			}
		TableColumnChooserPopupMenuCustomizer customizer = new TableColumnChooserPopupMenuCustomizer();
		Collections.sort (columns);
		customizer.setHiddenColumns (Ints.toArray (columns));
		return customizer;
		}

	private void saveColumns()
		{
		Gson gson = new Gson();
		// The hidden columns are stored as a JSON array, e.g. indices 3 and 7 become "[3,7]", in
		// the user preferences node for this class's package.
		String json = gson.toJson (TableColumnChooser.getAllHiddenColumns (table));
		Preferences prefs = Preferences.userNodeForPackage (getClass());
		prefs.put (COLUMNS, json);
		}

	private void loadColumns()
		{
		Gson gson = new Gson(); 
		Preferences prefs = Preferences.userNodeForPackage (getClass());
		// With no saved value the string is null, Gson returns null for it, and no columns are
		// hidden.
		String columnsJson = prefs.get (COLUMNS, null);
		int[] columns = gson.fromJson (columnsJson, int[].class);
		if (columns != null) 
			{
			TableColumnChooser.hideColumns (table, columns);
			}
		}
	
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		scrollPane1 = new JScrollPane();
		table = new SortableTable();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"default:grow",
			"fill:default:grow"));

		//======== scrollPane1 ========
		{

			//---- table ----
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					tableMouseClicked(e);
				}
			});
			scrollPane1.setViewportView(table);
		}
		// The scroll pane fills the panel's single growing cell.
		add(scrollPane1, cc.xy(1, 1));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	private JScrollPane scrollPane1;
	/**
	 * Holds the ThisTable set in prepareToDisplay after initComponents has run.
	 */
	private SortableTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
	}
