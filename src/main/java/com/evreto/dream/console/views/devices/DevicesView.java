/*
 * Shows the device table inside a padded panel. The first prepareToDisplay builds the layout once,
 * creates a DevicesViewModel and wraps it in a JIDE TableScrollPane with a row-header table, then
 * activates. Activating subscribes both model and view to the event bus, and deactivating
 * unsubscribes them. A locale change deactivates, throws away the model and scroll pane, rebuilds
 * both so column headers are read again through the localizer, and reactivates. A click on a row
 * selects it and pulses the device id on the bus, and a right click also opens a context menu.
 * RefreshWorker reloads the projects on a background thread and then reactivates the model.
 */
package com.evreto.dream.console.views.devices;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableCustomizer;
import com.jidesoft.grid.TableScrollPane;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Menus;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.DreamService;
import com.evreto.server.web.models.ProjectModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class DevicesView extends ConsoleView 
{
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#prepareToDisplay()
	 */
	@Override
	public void prepareToDisplay()
	{
		// Components and model are built only once; later displays just reactivate, which
		// repopulates the model, and re-sort the main table by its column index 2.
		if (this.prepared)
		{ 
			activate(true);
			((SortableTable) tableScrollPane.getMainTable()).sortColumn(2);
			return;
		}
		// Order matters: content must exist before the scroll pane is added to it, and the model
		// must exist before initTableScrollPane wraps it.
		initComponents();
		this.model = new DevicesViewModel();
		initTableScrollPane();
		content.add(tableScrollPane);
		this.prepared = true;
		// Activation comes after the table is in place, so the model's populate and data-change
		// event reach a table that can show them.
		activate(true);
		((SortableTable) tableScrollPane.getRowHeaderTable()).sortColumn(2);
		// Both tables are packed only after activation has filled them with rows.
		Tables.packTable(tableScrollPane.getMainTable(), 2);
		Tables.packTable(tableScrollPane.getRowHeaderTable(), 2);
	}
	
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleView#activate(boolean)
	 */
	@Override
	public void activate(boolean activate) 
	{
		// The model is switched first, so on activation it is subscribed and populated before the
		// view starts receiving bus events.
		model.activate(activate);
		if (activate)
			AnnotationProcessor.process(this);
		else
			AnnotationProcessor.unprocess(this);
	}
	
	@Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale)
	{
		// View and old model are unsubscribed before the model is replaced, so afterwards only the
		// new model is registered, and the new pane reads column names through the localizer
		// again.
		this.activate(false);
		this.model = new DevicesViewModel();
		initTableScrollPane();
		content.add(tableScrollPane);
		// The pane is swapped after layout has run, so revalidate and repaint are needed for it to
		// appear.
		content.revalidate();
		content.repaint();
		this.activate(true);
	}
	
	private void initTableScrollPane()
	{
		// Null only on the first call; on a rebuild the old pane is removed first so content never
		// holds two panes.
		if (tableScrollPane != null)
			content.remove(tableScrollPane);
		// Overrides table creation, so the tables are SortableTables with the width rule below,
		// and supplies the customizer that sets selection, sizing and click handling.
		tableScrollPane = new TableScrollPane(model, true)  {
			@Override
			protected JTable createTable(TableModel tmodel, boolean autoInit) 
			{
				return new SortableTable(tmodel)
				{
					@Override
					public boolean getScrollableTracksViewportWidth()
					{
						// The table stretches to the viewport only when auto-resize is on and the
						// viewport is wider than the table's preferred width. For example, an 800
						// px viewport with a 1000 px preferred width returns false, so the columns
						// keep their widths and the pane scrolls horizontally.
						if (autoResizeMode != AUTO_RESIZE_OFF)
						{
							if (getParent() instanceof JViewport)
								return (getParent().getWidth() > getPreferredSize().width);
						}
						return false;
					}
				};
			}
			@Override
			public TableCustomizer getTableCustomizer() 
			{
				return new TableCustomizer() 
				{
					@Override
					public void customize(JTable table) 
					{
						table.setAutoResizeMode(JideTable.AUTO_RESIZE_ALL_COLUMNS);
						table.setColumnSelectionAllowed(false);
						table.setRowSelectionAllowed(true);
						((JideTable) table).setNonContiguousCellSelection(false);
						// Row height 34 matches the 34 px width fixed below for the row-header's
						// first column, so that cell is square.
						table.setRowHeight(34);
						((JideTable) table).setNestedTableHeader(true);
						// The header is as wide as the total column width, with a fixed height of
						// 30 px.
						table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(),30));
						table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						table.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseClicked(MouseEvent e) {
								tableMouseClicked(e);
							}
						});
					}
				};
			}
		};
		// The row-header table's first column has no header text and only a styled cell. It is
		// pinned to 34 px, cannot be resized and is excluded from sorting.
		TableColumnModel tableColumnModel = tableScrollPane.getRowHeaderTable().getColumnModel();
		TableColumn tableColumn = tableColumnModel.getColumn(0);
		tableColumn.setMaxWidth(34);
		tableColumn.setMinWidth(34);
		tableColumn.setResizable(false);
		((SortableTableModel) tableScrollPane.getRowHeaderTable().getModel()).setColumnSortable(0, false);
	}
	
	private void tableMouseClicked(MouseEvent e)
	{
		JTable table = tableScrollPane.getMainTable();
        // Selection is set explicitly so a right click also selects the row under the pointer
        // before any menu opens.
        int row = table.rowAtPoint(e.getPoint());
        int col = table.columnAtPoint(e.getPoint());
        table.changeSelection(row, col, false, false);
        // Sorting reorders view rows, so the view row is mapped to the model row with
        // getActualRowAt. A null device, from an out-of-range row or a missing repository entry,
        // ends handling.
        Dream device = model.getDeviceAt(((SortableTable)table).getActualRowAt(row));
        if (device == null)
        	return;
        // Every click on a known device pulses its id, left or right button alike, before any
        // context menu is shown.
        BusEvents.pulse(device.getId());
        if (Helper.isRightClick(e))
        {
        	// A fresh context menu is built for the clicked device each time and shown at the
        	// click point.
        	JPopupMenu menu = Menus.createContextMenu(device);
			menu.show((Component)e.getSource(), e.getX(), e.getY());
        }
	}
	
	/**
	 * RefreshWorker - pulls projects from DreamService
	 */
	class RefreshWorker extends SwingWorker<Void, Void>
	{
		/**
		 * Created with the worker over this view, and hidden and disposed in done whatever the
		 * outcome.
		 */
		private SpinningDialWaitIndicator waiter;
		
		public RefreshWorker() {
			waiter = new SpinningDialWaitIndicator(DevicesView.this);
		}
		
		@Override
		protected Void doInBackground() throws Exception
		{
			// Runs off the event thread: fetches the projects for the current user's getSid value
			// and refreshes the user context with them.
			DreamService srvc = Context.getService();
			List<ProjectModel> projects = srvc.listProjects(Context.getUser().getSid());
			Context.getUserContext().refresh(projects);
			return null;
		}
		
		@Override
		protected void done() 
		{
			// get() rethrows any failure from doInBackground. The model is reactivated, and so
			// repopulated from the refreshed context, only on success; failures are logged and
			// shown instead.
			try
			{
				get();
				model.activate(true);
			}
			catch (Exception e)
			{
				Logger.getLogger(getClass()).error("User context refresh failed", e);
				Helper.displayException(e);
			}
			finally 
			{
				// In finally so the indicator goes away on both success and failure.
				waiter.setVisible(false);
				waiter.dispose();
			}
		}
	}

	/* 
	 * GUI
	 */
	private DevicesViewModel model;
	private TableScrollPane tableScrollPane;
	private JPanel content;
	
	/**
	 * Lays out this view as a 3×3 form with 5dlu margins; the growing centre cell holds content, a
	 * BorderLayout panel that receives the scroll pane.
	 */
	private void initComponents() {
		content = new JPanel();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, fill:default:grow, 5dlu"));

		//======== content ========
		{
			content.setLayout(new BorderLayout());
		}
		add(content, cc.xy(2, 2));
	}
}
