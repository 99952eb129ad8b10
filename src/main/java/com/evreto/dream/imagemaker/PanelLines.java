/*
 * Wizard page that lists irrigation lines in a table backed by ModelLines, with buttons to add
 * lines one at a time or in a batch and to remove the selected lines or all of them. Each button
 * handler changes the inherited editor's model first and then calls viewModel.reload(true), so the
 * table is rebuilt from that model rather than edited in place. Page events link the panel to the
 * wizard: opening it re-enables BACK and NEXT and reloads with false, and closing it commits any
 * open cell edit. On devices where isSapir is true, all four buttons are hidden.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.LineModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

/**
 *	 lines panel
 */
public class PanelLines extends PanelBase
{
	public PanelLines()
	{
		// Components must exist before initIcons and the visibility calls below, because both
		// dereference the buttons.
		initComponents();
		initIcons();
		
		// The device type is read once, at construction, so later changes to it do not show or
		// hide the buttons.
		addBatch.setVisible(!editor.getDeviceType().isSapir());
		add.setVisible(!editor.getDeviceType().isSapir());
		remove.setVisible(!editor.getDeviceType().isSapir());
		removeAll.setVisible(!editor.getDeviceType().isSapir());
		
		viewModel = new ModelLines();

		table.setModel(viewModel);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.getTableHeader().setReorderingAllowed(false);
    	// Row height is twice the font size, so a 12-point font gives 24-pixel rows, and the
    	// header is sized to match.
    	table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		// A double click is needed to start editing, so a single click only selects a row for
		// Remove.
		table.setClickCountToStart(2);
		// This Swing client property ends an edit when focus leaves the table, so the typed value
		// is not left pending.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // The replacement header has filtering and reordering off, and it is sized again because
        // it does not take over the earlier header's preferred size.
        AutoFilterTableHeader header = new AutoFilterTableHeader(table);
        header.setShowFilterIcon(true);
        header.setAllowMultipleValues(false);
        header.setAutoFilterEnabled(false);
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        table.setTableHeader(header);
        // Height covers all rows plus two more row heights, so 3 rows at 24 pixels give 72 + 48 =
        // 120; the count is taken once, at construction.
        int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
        setPreferredSize(new Dimension(10, height));
        packColumns();
        // TableClipboard is built only for its effect on the table; no reference is kept.
        new TableClipboard(table);
	}
	//_______________________________________________________________________________________
	
	private void 	packColumns()
	{
		// Equal min and max widths pin column 0 at exactly 50 pixels before Tables.packTable sizes
		// the table.
		table.setAutoResizeMode(CellSpanTable.AUTO_RESIZE_ALL_COLUMNS);
		TableColumnModel columnsModel = table.getColumnModel();
		columnsModel.getColumn(0).setMaxWidth(50);
		columnsModel.getColumn(0).setMinWidth(50);
		Tables.packTable(table, 2);
	}
	//_______________________________________________________________________________________

    @Override	public String getTitle()		{ return "Irrigation lines"; }
    @Override	public String getDescription()	{ return ""; }
    @Override	public String getHelp()			{ return ""; }


	// page actions
    
    private ModelLines 	viewModel;

	private void addBatchActionPerformed(ActionEvent e)
	{
		log.info("batch adding lines");
		// This relies on setVisible blocking until the dialog closes; otherwise isAccepted would
		// be read before the user answered.
		AddLinesDialog dialog = new AddLinesDialog();
		dialog.setVisible(true);
		if (!dialog.isAccepted())
			return;
		// Every line in the batch gets the same valve count and the same five flags; a count of
		// zero adds nothing but still reloads.
		for (int i = 0; i < dialog.getNofLines(); i++)
			editor.getModel().addLine( dialog.getNofValves(), dialog.isMv(), dialog.isFerts(), dialog.isFilters(), dialog.isWm(), dialog.isPm());
		viewModel.reload(true);
    }
    //_______________________________________________________________________________________

	private void addActionPerformed(ActionEvent e)
	{
	    log.info("adding one line");
	    // A single line gets 10 valves and all five flags set to false.
	    editor.getModel().addLine(10, false, false, false, false, false);
	    viewModel.reload(true);
	}
	//_______________________________________________________________________________________

	private void removeActionPerformed(ActionEvent e)
	{
	    log.info("removing lines");
	    // Selected rows are turned into LineModel objects before any removal, so removing one line
	    // cannot shift the rows of the others; with no selection, nothing is removed.
	    for (LineModel line : viewModel.getLines(table.getSelectedRows()))
	    	editor.getModel().removeLine(line);
	    viewModel.reload(true);
		}
	//_______________________________________________________________________________________

	private void removeAllActionPerformed(ActionEvent e)
	{
		log.info("removing all lines");
	    for (LineModel line : viewModel.getLines())
	    	editor.getModel().removeLine(line);
	    viewModel.reload(true);
	}
	//_______________________________________________________________________________________

	@Override
	public void pageEventFired(PageEvent event)
	{
		// The null check covers a PAGE_OPENED event that arrives before the constructor has
		// assigned viewModel.
		if (event.getID() == PageEvent.PAGE_OPENED && viewModel != null)
		{	// force peer to reset default button binding
			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");

			// The reload on open picks up changes made to the editor model by other pages.
			viewModel.reload(false);
     		log.info(String.format("current page is '%s'", getTitle()));
		}
		else if (event.getID() == PageEvent.PAGE_CLOSED)
		{	// force table to stop editing, before traversing pages
			// Stopping the editor writes the half-typed value to the model before the wizard moves
			// to another page.
			CellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null)
				cellEditor.stopCellEditing();
		}
	}
	//_______________________________________________________________________________________

	private void initIcons()
	{
    	addBatch.setIcon(images.getIcon(			        	"/fonts/ion4-ios-color-wand.16.90.90.90"));  
    	add.setIcon(images.getIcon(								"/fonts/fa-plus.16.90.90.90"));  
    	remove.setIcon(images.getIcon(							"/fonts/fa-trash-o.16.90.90.90"));  
    	removeAll.setIcon(images.getIcon(						"/fonts/fa-eraser.16.90.90.90"));  
	}
	//_______________________________________________________________________________________
	
	private void initComponents()
	{
		panel1 = new JPanel();
		addBatch = new JButton();
		add = new JButton();
		remove = new JButton();
		removeAll = new JButton();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		// The outer grid has one growing column; row 2 holds the button bar and row 4 fills the
		// remaining height with the table.
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"$rgap, default, $lgap, fill:default:grow, $rgap"));

		//======== panel1 ========
		{
			// The glue column takes the spare width, which pushes the four buttons in columns 3 to
			// 6 to the right edge.
			panel1.setLayout(new FormLayout("$glue, $lcgap, 4*(default)", "default"));

			//---- addBatch ----
			addBatch.setText("Add batch");
			addBatch.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					addBatchActionPerformed(e);
				}
			});
			panel1.add(addBatch, cc.xy(3, 1));

			//---- add ----
			add.setText("Add One");
			add.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					addActionPerformed(e);
				}
			});
			panel1.add(add, cc.xy(4, 1));

			//---- remove ----
			remove.setText("Remove");
			remove.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					removeActionPerformed(e);
				}
			});
			panel1.add(remove, cc.xy(5, 1));
			
			//---- removeAll ----
			removeAll.setText("Remove All");
			removeAll.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					removeAllActionPerformed(e);
				}
			});
			panel1.add(removeAll, cc.xy(6, 1));
		}
		add(panel1, cc.xy(2, 2));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 4));
	}
	//_______________________________________________________________________________________
	
	private JPanel 			panel1;
	private JButton 		addBatch;
	private JButton 		add;
	private JButton 		remove;
	private JButton removeAll;
	private JScrollPane 	scrollPane1;
	private CellSpanTable 	table;
}
