/*
 * Wizard page that lists water sources in a table backed by ModelSources, with buttons to add
 * sources singly or in a batch and to remove the selected rows or all of them. Removal is passed
 * to the editor model as a set of row indices or as a single remove-all call, not done one item at
 * a time. Each handler edits the inherited editor's model and then calls viewModel.reload(true).
 * Opening the page re-enables BACK and NEXT and reloads with false, and closing it stops any open
 * cell edit.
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

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

/**
 *	 sources panel
 */
public class PanelSources extends PanelBase
{
	public PanelSources()
	{
		// The buttons must be built before initIcons sets their icons.
		initComponents();
		initIcons();
		
		viewModel = new ModelSources();
		
		table.setModel(viewModel);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.getTableHeader().setReorderingAllowed(false);
    	// Rows are twice the font size tall; the header gets the same height so header and rows
    	// line up.
    	table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		table.setClickCountToStart(2);
		// An edit is ended when focus leaves the table, so clicking a wizard button does not leave
		// the value pending.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        AutoFilterTableHeader header = new AutoFilterTableHeader(table);
        header.setShowFilterIcon(true);
        header.setAllowMultipleValues(false);
        header.setAutoFilterEnabled(false);
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        table.setTableHeader(header);
        // Height is computed once, from the row count at construction, plus two extra row heights;
        // for example, 0 rows at 24 pixels give 48.
        int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
        setPreferredSize(new Dimension(10, height));
        packColumns();
        new TableClipboard(table);
	}
	//_______________________________________________________________________________________

    @Override	public String getTitle()			{ return "Water sources"; }
    @Override	public String getDescription()	{ return ""; }
    @Override	public String getHelp()			{ return ""; }

	private void 	packColumns()
	{
		TableColumnModel columnsModel = table.getColumnModel();
		// Min and max widths are set equal, which fixes column 0 at 50 pixels before
		// Tables.packTable sizes the table.
		columnsModel.getColumn(0).setMaxWidth(50);
		columnsModel.getColumn(0).setMinWidth(50);
		Tables.packTable(table, 2);
	}
	//_______________________________________________________________________________________

	
	// page actions
    
    private ModelSources viewModel;

	private void addBatchActionPerformed(ActionEvent e)
    {
		log.info("batch adding sources");
		AddSourcesDialog dialog = new AddSourcesDialog();
		// The result is read after setVisible returns, so this relies on the dialog blocking until
		// it closes.
		dialog.setVisible(true);
		if (!dialog.isAccepted())
			return;
		// Every source in the batch gets the same two values from the dialog; if the dialog is
		// cancelled, nothing is added and no reload happens.
		for (int i = 0; i < dialog.getNofSources(); i++)
			editor.getModel().addWaterSource( dialog.getNofPumps(), dialog.isWaterMeters());
		viewModel.reload(true);
    }
    //_______________________________________________________________________________________

	private void addActionPerformed(ActionEvent e)
	{
		log.info("adding source");
	    // A single source is added with 0 and false, not with values from a dialog.
	    editor.getModel().addWaterSource(0, false);
	    viewModel.reload(true);
	}
	//_______________________________________________________________________________________

	private void removeActionPerformed(ActionEvent e)
	{
		log.info("removing sources");
		// Selected view rows go straight to the model as indices, so they are valid only while
		// view rows keep the model's order; auto-filtering is off on the header.
		editor.getModel().removeWaterSources(table.getSelectedRows());
	    viewModel.reload(true);
	}
	//_______________________________________________________________________________________

	private void removeAllActionPerformed(ActionEvent e)
	{
		log.info("removing all sources");
		// A single model call clears every source, and the reload then empties the table.
		editor.getModel().removeAllWaterSources();
	    viewModel.reload(true);
	}
	//_______________________________________________________________________________________

	@Override
	public void pageEventFired(PageEvent event)
	{
		if (event.getID() == PageEvent.PAGE_OPENED && viewModel != null)
		{	// force peer to reset default button binding
			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");

			// The reload on open brings in source changes made on other pages.
			viewModel.reload(false);
     		log.info(String.format("current page is '%s'", getTitle()));
		}
		else if (event.getID() == PageEvent.PAGE_CLOSED)
		{	// force table to stop editing, before traversing pages
			// Committing the open edit here stops a typed value from being lost when the page
			// changes.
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
		// The button bar sits in row 1 with no top gap, and row 3 fills and grows with the table.
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"default, $lgap, fill:default:grow, $rgap"));
	
		//======== panel1 ========
		{
			// The glue column takes the spare width, keeping the four buttons in columns 3 to 6
			// right-aligned.
			panel1.setLayout(new FormLayout(
				"$glue, $lcgap, 4*(default)",
				"default"));
	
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
		add(panel1, cc.xy(2, 1));
	
		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		add(scrollPane1, cc.xy(2, 3));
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
