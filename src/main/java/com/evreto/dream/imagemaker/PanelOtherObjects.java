/*
 * Wizard page with two image-wide options, agitators and flow control, shown as check boxes above
 * a table backed by ModelOther. The boxes are always set back from the ImageModel returned by
 * Context.getImageEditor(), so a change the model refuses is undone on screen. updateControls runs
 * on page open and on each table-model change, through the listener added in the constructor. It
 * also refreshes the imageModel field that the two check-box handlers read. Flow control needs a
 * confirmation to enable, and its box is then disabled.
 */
package com.evreto.dream.imagemaker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.CellSpanTable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.TableClipboard;
import com.evreto.dream.console.utils.Tables;
import com.evreto.dream.imagemaker.models.ImageModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

/**
 *	 other objects panel
 */
public class PanelOtherObjects extends PanelBase
{
	public PanelOtherObjects()
	{
		initComponents();
		
		viewModel = new ModelOther();
		// Every change event from the table model re-syncs the check boxes with the image model.
		viewModel.addTableModelListener(new TableModelListener()  { @Override public void tableChanged(TableModelEvent e) { updateControls(); } });
		table.setModel(viewModel);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setNonContiguousCellSelection(false);
		table.getTableHeader().setReorderingAllowed(false);
    	table.setRowHeight(table.getFont().getSize() * 2);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
		table.setClickCountToStart(2);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        AutoFilterTableHeader header = new AutoFilterTableHeader(table);
        header.setShowFilterIcon(true);
        header.setAllowMultipleValues(false);
        header.setAutoFilterEnabled(false);
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        table.setTableHeader(header);
        int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
        setPreferredSize(new Dimension(10, height));
        packColumns();
        new TableClipboard(table);
	}
	//_______________________________________________________________________________________
	
	private void 	packColumns()
	{
		TableColumnModel columnsModel = table.getColumnModel();
		// Column 0 is pinned at 200 pixels here, wider than the 50 used on the lines and sources
		// pages.
		columnsModel.getColumn(0).setMaxWidth(200);
		columnsModel.getColumn(0).setMinWidth(200);
		Tables.packTable(table, 2);
	}
	//_______________________________________________________________________________________

    @Override	public String getTitle()			{ return "Other objects"; }
    @Override	public String getDescription()	{ return ""; }
    @Override	public String getHelp()			{ return ""; }


    /******************************************** page actions ********************************************/
    
	protected ImageModel 	imageModel;
    private ModelOther 	viewModel;

	@Override
	public void pageEventFired(PageEvent event)
	{
		if (event.getID() == PageEvent.PAGE_OPENED && viewModel != null)
		{	// force peer to reset default button binding
			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
			page.fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
			
			// updateControls runs before the reload so that imageModel and the boxes match the
			// current image.
			updateControls();
			viewModel.reload(false);
     		log.info(String.format("current page is '%s'", getTitle()));
		}
		else if (event.getID() == PageEvent.PAGE_CLOSED)
		{	// force table to stop editing, before traversing pages
			CellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null)
				cellEditor.stopCellEditing();
		}

	}
	//_______________________________________________________________________________________

	public void updateControls()
	{
		// The model is fetched again on every call, so it follows whichever image the editor holds
		// now.
		imageModel = Context.getImageEditor().getModel();
		
		// A ticked agitators box stays enabled so it can be cleared; an unticked one is enabled
		// only when canAddAgitators allows it.
		boolean ags = imageModel.hasAgitators();
		agitators.setSelected(ags);
		agitators.setEnabled(true);
		if (!ags)
			agitators.setEnabled(imageModel.canAddAgitators());
		
		// The box is enabled only while flow control is off and can be added; when isFlowControl
		// is true the box shows ticked and disabled whatever canAddFlowControl returns.
		flowcontrols.setEnabled(!imageModel.isFlowControl() && imageModel.canAddFlowControl());
		flowcontrols.setSelected(imageModel.isFlowControl());
	}
	//_______________________________________________________________________________________

	private void agitatorsActionPerformed(ActionEvent e)
	{
		boolean set = agitators.isSelected();
		imageModel.setAgitators(set);
		// The box shows what the model kept, so if the model declines an enable request the box
		// ends up clear and a message explains why.
		agitators.setSelected(imageModel.hasAgitators());
		if (set && !agitators.isSelected())
			OptionPane.showMessageDialog(this, "Current image doesn't have ferilizers");
	}
	//_______________________________________________________________________________________

	private void flowcontrolsActionPerformed(ActionEvent e)
	{
		boolean set = flowcontrols.isSelected();
		// Only enabling asks for confirmation; any answer other than Yes clears the box and
		// returns without touching the model.
		if (set)
		{
			int confirm = OptionPane.showConfirmDialog(this, "<html>This will generate and attach contacts for each valve."
														  + "<br>Once enabled, this option <b>may NOT be disabled</b> for this image."
														  + "<br><br>Enable flow control?"
														  + "<br>", "Enable flow control?<html>", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			
			if (confirm != JOptionPane.YES_OPTION)
			{
				flowcontrols.setSelected(false);
				return;
			}
		}

		imageModel.setFlowControl(set);
		// The box is set from the model's result, not from the requested value.
		flowcontrols.setSelected(imageModel.isFlowControl());
		// The reload lets the table show whatever setFlowControl changed in the model.
		viewModel.reload(false);
		log.info(String.format("flow control is %s", flowcontrols.isSelected() ? "enabled" : "disabled"));
		// After any enable request the box is disabled, as the confirmation warns that this option
		// cannot be turned off for the image.
		if (set)
			flowcontrols.setEnabled(false);
	}
	//_______________________________________________________________________________________

	private void initComponents()
	{
		panel1 = new JPanel();
		agitators = new JCheckBox();
		flowcontrols = new JCheckBox();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();
	
		//======== this ========
		CellConstraints cc = new CellConstraints();
		// Row 1 holds the check boxes, a 10dlu gap follows, and row 3 grows to fill the rest with
		// the table.
		setLayout(new FormLayout(
			"$rgap, default:grow, $rgap",
			"default, 10dlu, fill:default:grow, $rgap"));
	
		//======== panel1 ========
		{
			// One growing column with two rows: agitators on top and flow control below.
			panel1.setLayout(new FormLayout(
				"default:grow",
				"2*(default)"));
	
			//---- agitators ----
			agitators.setText("Agitators are present and wired to each fertilizer injector automatically");
			agitators.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					agitatorsActionPerformed(e);
				}
			});
			panel1.add(agitators, cc.xy(1, 1));
	
			//---- flowcontrol ----
			flowcontrols.setText("Flow control is enabled so that each valve is accompanied with a flow contact");
			flowcontrols.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					flowcontrolsActionPerformed(e);
				}
			});
			panel1.add(flowcontrols, cc.xy(1, 2));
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
	private JCheckBox 		agitators;
	private JCheckBox       flowcontrols;
	private JScrollPane 	scrollPane1;
	private CellSpanTable 	table;
}
