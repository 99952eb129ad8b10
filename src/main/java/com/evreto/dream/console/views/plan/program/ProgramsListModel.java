/*
 * Keeps one ProgramListEntry row for each used program of the current device image, rebuilding the
 * rows in populate whenever the model is activated or an ADDED or RESTRUCTURED program event
 * arrives. Cell values, editability, tooltips and column names come from the row's entry, while
 * this class supplies per-column cell classes, converter and editor contexts, styles and wizard
 * pages. setValueAt writes edits into the Program: most columns mark it MODIFIED under the
 * PROGRAM_CHANGED notifier topic, but the two "left" counters are saved to the device at once
 * through SaveFieldsAction. Bus handlers receive events only between activate(true) and
 * activate(false).
 */
package com.evreto.dream.console.views.plan.program;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.EnableDisableConverter;
import com.evreto.dream.console.converters.HourMinuteSecConverter;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.models.TooltippedTableModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.plan.wizard.PageID;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Table model listing the used programs of the current device image.
 * It listens on the event bus for program edits and device state updates.
 */
	public class ProgramsListModel extends DefaultSpanTableModel implements
	ContextSensitiveTableModel, StyleModel, TooltippedTableModel, ConsoleModel
{
    /**
     * Set by populate to the image's device ID, or null when there is no image; handleStateUpdate
     * filters on it, whereas handleEditingUpdate compares against Context.getCurrentTarget
     * instead.
     */
    protected ID deviceID;
    /**
     * Row order of the table: list index equals table row index.
     */
    protected List<ProgramListEntry> model = new ArrayList<ProgramListEntry>();
    private CellStyles styles = Context.getBean(CellStyles.class);
    
    /**
     * Left-aligned style shared by the SCHEDULE and SEQUENCE columns.
     */
    private CellStyle sequenceStyle;
    /**
     * Single editor context reused for both PRIORITY and RSET cells.
     */
    private EditorContext numContext = new EditorContext("Numbers"); 
    
    /**
     * Read once at construction from Context.isOperable; only setReadOnly changes it later.
     */
    private boolean readOnly = !Context.isOperable();
    
    
    public ProgramsListModel() {
    	// Alignment is set on the style returned by cloneStyle, not on the object from
    	// getDefaultStyle.
    	sequenceStyle = styles.cloneStyle(styles.getDefaultStyle());
    	sequenceStyle.setHorizontalAlignment(SwingConstants.LEFT);
    	// Activating here means a new model is subscribed and already filled with rows when the
    	// constructor returns.
    	this.activate(true);
    }

    @Override
    public void activate(boolean activate) {
    	if (activate)
    	{
    		// Registers the annotated handler methods with the event bus before loading rows;
    		// unprocess removes them again.
    		AnnotationProcessor.process(this);
    		populate();
    	}
    	else
    		AnnotationProcessor.unprocess(this);
     }

    
    // Helper function: returns index of the program in the data model
    @Override
    public int getObjectRow(ID oid) {
        // Linear search by program ID, returning -1 when no row matches.
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).getProgram().getId().equals(oid))
                return i;
	}
	return -1;
    }

    
    @Override
    public void handleTargetSelection(String topic, ID tid)
    {
    }
    
    public List<Program> getPrograms()
    {
    	// Builds a new list, so adding to or removing from it leaves the rows alone, though the
    	// Program objects are the ones the rows hold.
    	List<Program> list = Lists.newArrayList();
    	for(ProgramListEntry entry : model) {
    		list.add(entry.getProgram());
    	}
    	
    	return list;
    }
    
    public int addProgram(Program prg)
    {
    	if (prg == null)
    		return -1;
    	
    	// Appended without a duplicate or isUsed check; the returned index is the new last row,
    	// e.g. 3 when three rows existed before.
    	model.add(new ProgramListEntry(prg, false));
    	this.fireTableDataChanged();
    	return model.size() - 1;
    }
    
    public void removeProgram(Program prg)
    {
    	if (prg == null)
    		return;
    	
    	// Only the first row with a matching ID is removed, and a change event fires only if one
    	// is found.
    	for(int i = 0; i < model.size(); i++)
    	{
    		ProgramListEntry entry = model.get(i);
    		if (entry.getProgram().getId().equals(prg.getId()))
    		{
    			model.remove(i);
    			this.fireTableDataChanged();
    			return;
    		}
    	}
    }

    public void removeProgram(ID pid)
    {
    	for(int i = 0; i < model.size(); i++)
    	{
    		ProgramListEntry entry = model.get(i);
    		if (entry.getProgram().getId().equals(pid))
    		{
    			model.remove(i);
    			this.fireTableDataChanged();
    			return;
    		}
    	}
    }
    
     public int getProgramRow(Program prg)
    {
    	if (prg == null)
    		return -1;
    	for(int i = 0; i < model.size(); i++)
    	{
    		ProgramListEntry entry = model.get(i);
    		if (entry.getProgram().getId().equals(prg.getId()))
    			return i;
    	}
    	
    	return -1; // not found
    }
    
    
    @EventTopicSubscriber(topic="PROGRAMS")
    public void handleEditingUpdate(final String topic, final Object data)
    {
    	// The payload is cast to PmEvent, and events for any device other than the current target
    	// are dropped.
    	PmEvent event = (PmEvent)data;
    	ID did = Context.getCurrentTarget();
    	if (did == null || !did.equals(event.getDeviceID())) 
    		return;
    	
    	switch (event.getAction())
    	{
	    	case ADDED:
	    	case RESTRUCTURED:
	    		// Both actions rebuild every row from the image.
	    		populate();
	    		break;
	    		
	    	case REMOVED:
	    		removeProgram(event.getPid());
	    		// Fires again even when removeProgram found nothing, so the table refreshes either
	    		// way.
	    		fireTableDataChanged();
	    		break;
	    		
	    	case CLEARED:
	    		model.clear();
	    		fireTableDataChanged();
	    		break;
	    		
	    	case SELECTED:
	    		// Selection changes need no refresh.
	    		return;

	    	default:
	    		// Any other action repaints all rows without changing the row set.
	    		fireDataUpdate();
    	}
    }
    
    // UPDATE and all other updates of the device state
    @Override
    @EventTopicPatternSubscriber(topicPattern = "SEQUENCE_STATES|PROGRAM_STATES|PLAN_COND")
    public void handleStateUpdate(final String topic, final Object data)
        {
        	// Matches the three state topics; only updates for the device of the last populate
        	// cause a repaint.
        	StateUpdateEvent suEvent = (StateUpdateEvent)data;
	    if (deviceID != null && deviceID.equals(suEvent.getDeviceID())) {
	        	fireDataUpdate();
	    }
    }
    
    public void populate() 
    {
        // Rows and deviceID are cleared before the image check, so a missing image leaves an empty
        // table and a null deviceID.
        model.clear();
        deviceID = null;
        
        final DeviceImage image = Context.getImage();
        if (image == null) {
        	fireTableDataChanged();
        	return; 
        }
        
        deviceID = image.getDevice().getId();
        for (Program p : image.getIterable(Program.class)) {
            // Programs not marked as used get no row.
            if (p.isUsed())
                model.add(new ProgramListEntry(p, false));
        }
        
        fireTableDataChanged();
    }
    
    @Override
    public Class<?> getCellClassAt(int row, int col)
    {
        switch (Columns.toColumns(col)) {
            case PRIORITY :
            case RSET:
	    			return Integer[].class;
	        							
	case CYCLES:
	case CYCLES_LEFT:
			    return Integer.class;

	case INTERVAL:
	case INTERVAL_LEFT:
			    return Long.class;

	case COMPLETION:
		   	return Boolean.class;

	case STATUS:
		   	return ProgramState.class;

	default:
		   	return String.class;
    	}
    }
    
    @Override
    public ConverterContext getConverterContextAt(int row, int col) 
    {
    	switch (Columns.toColumns(col))
    	{
    		case PRIORITY:
    			// The possible values travel as the converter context's user object: 0 to 9 for
    			// PRIORITY, the radiation sets from Helper for RSET.
    			return new ConverterContext("Numbers", getPossibleValues(row, col));
    	
    		case RSET:
    			return new ConverterContext("Numbers", getPossibleValues(row, col));
    			
    		case INTERVAL:
    			return HourMinuteSecConverter.CONTEXT;

    		case INTERVAL_LEFT:
    			return HourMinuteSecConverter.CONTEXT;
    			
    		case COMPLETION:
    			return EnableDisableConverter.CONTEXT;

    		default:
    			return null;
    	}
    }

    @Override
    public EditorContext getEditorContextAt(int row, int col)
    {
    	switch (Columns.toColumns(col))
    	{
    	case PRIORITY:
    	case RSET:
    		return numContext;
    			
    	case INTERVAL:
    	case INTERVAL_LEFT:
    		return HmsEditor.CONTEXT;
    			
    	default:
    		return null;
    	}
    }

    private Object[] getPossibleValues(int row, int col)
    {
    	switch (Columns.toColumns(col))
    	{
    	case PRIORITY:
    		return new Object[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    	case RSET:
    		return Helper.getRadiationSets().toArray();

    	case COMPLETION:
    		return new Boolean[] {true, false};
    	default:
    		return null;
    	}
    }

    @Override
	public boolean isCellSpanOn() 
	{
	        // Cell spanning is disabled even though the base class supports it.
	        return false;
	}

	@Override
	public int getColumnCount() 
	{
		// One table column per Columns constant; Columns.toColumns maps a column index back to its
		// constant everywhere else.
		return Columns.values().length;
	}

	@Override
    public boolean isCellEditable(int row, int col) 
    {
    	// The read-only flag overrides whatever the entry would allow.
    	if (readOnly)
    		return false;
	    return model.get(row).isEditable(Columns.toColumns(col));
    }
    

    @Override
    public String getColumnName(int col)
    {
    	return ProgramListEntry.getColumnName(Columns.toColumns(col));
    }
    
    @Override
	public int getRowCount() {
		if (model == null) {
			return 0;
		}
		return model.size();
	}

    @Override
    public String getTooltip(int row, int col) 
    {
    	// Unlike the other delegations, the raw column index is passed to the entry, not a Columns
    	// constant.
    	return model.get(row).getTooltip(col);
    }
    
    
    @Override 
    public Object getValueAt(int row, int col) {
	// Out-of-range rows read as an empty string instead of throwing.
	if (row < 0 || row >= model.size())
	    return "";
	
	return model.get(row).getValueAt(Columns.toColumns(col));
    }
    
    
    @Override
	public void setValueAt(Object value, int row, int col)
    {
		// A null value leaves the program untouched and marks nothing.
		if (value == null)
			return;

		Program prg = model.get(row).getProgram();
		// Set before any setter runs so field changes are notified under PROGRAM_CHANGED; the two
		// "left" cases reset it to null.
		FieldNotifier.setTopic(Topics.PROGRAM_CHANGED.name());

		switch (Columns.toColumns(col))
		{
			case PRIORITY:
	    		// Each case returns early when the value is unchanged, so the program is not
	    		// marked MODIFIED for a no-op edit.
	    		if (prg.getPriority() == (Integer)value)
	    			return;
	    		prg.setPriority((Integer)value);
	    		break;

	    	case RSET:
	    		if (value.equals(prg.getRadiationSet()))
	    			return;
	    		prg.setRadiationSet((Integer)value);
	    		break;
    		
	    	case CYCLES:
	    		if (prg.getCyclesPerStart() == (Integer)value)
	    			return;
	    		prg.setCyclesPerStart((Integer)value);
	    		break;
	    		
	    	case CYCLES_LEFT:
	    		int left = ((Integer)value).intValue();
	    		if (prg.getLeftCyclesPerStart() == left)
	    			return;

	    		// Cycles left are saved to the device directly, not marked as a modification
	    		FieldNotifier.setTopic(null); 
	    		// A clone of the program's field carries the new count, widened to long, to
	    		// SaveFieldsAction; the local program is then updated and the rows repainted,
	    		// returning before the MODIFIED marking.
	    		ImageField field = prg.getField(IDD.PROGRAM_LEFT_CYCLES).clone();
	    		field.setValue((long)left);
	    		
	    		(new SaveFieldsAction(field, null)).execute();

    			prg.setLeftCyclesPerStart(left);
	    		fireDataUpdate();
	    		return;
	    		
	    	case INTERVAL:
	    		// The Long from the editor is narrowed to int for comparison and storage, e.g. 90L
	    		// becomes 90.
	    		if (prg.getTimeBetweenCycles() == ((Long)value).intValue())
	    			return;
	    		prg.setTimeBetweenCycles(((Long)value).intValue());
	    		break;
	    		
	    	case INTERVAL_LEFT:
	    		long leftValue = (Long)value;
	    		if (prg.getLeftBetweenCycles() == leftValue)
	    			return;

	    		// Time left between cycles is saved to the device directly, not marked as a modification
	    		FieldNotifier.setTopic(null); 
	    		// Same direct-save path as CYCLES_LEFT: the cloned field takes the long value,
	    		// while the program itself stores it narrowed to int.
	    		ImageField leftField = prg.getField(IDD.PROGRAM_LEFT_BETW_CYCLE).clone();
	    		leftField.setValue(leftValue);
	    		
	    		(new SaveFieldsAction(leftField, null)).execute();
	    		
    			prg.setLeftBetweenCycles((int)leftValue);
	    		fireDataUpdate();
    			return;
    			
	    	case COMPLETION:
	    		if (prg.getCompletion() == (Boolean)value)
	    			return;
	    		prg.setCompletion((Boolean)value);
	    		break;
	    		
	    	case NAME:
	    		if (prg.getName().equals(value))
	    			return;
	    		prg.setName(value.toString());
	    		break;

	    	default:
    	}
    	
    	// Marks the program as edited and repaints so the DIRTY column shows the new state.
    	prg.setModification(Modification.MODIFIED);
    	fireDataUpdate(); // Fire modified
    }
    
    @Override
    public CellStyle getCellStyleAt(int row, int col)
    {
    	// Rows past the end get the default style rather than an exception.
    	if (row >= model.size())
    			return styles.getDefaultStyle();
    	
    	ProgramListEntry entry = model.get(row);

    	switch (Columns.toColumns(col))
    	{
    		case DIRTY:
    			// The DIRTY column takes its style from the entry's modification state.
    			return styles.getStyle(entry.getModification());
    			
    		case SCHEDULE:
    		case SEQUENCE:
    			return sequenceStyle;
    			
    		default:
    			return styles.getDefaultStyle();
    	}
    }
    
	@Override
	public boolean isCellStyleOn()
	{
		return true;
	}

    public ProgramListEntry getEntry(int row)
    {
    	// Out-of-range or empty lookups return null rather than throwing.
    	if (model.isEmpty() || row < 0 || row >= model.size()) 
    		return null;

    	return model.get(row);
    }
	
    public Program getProgramAt(int row)
	{	
		if (model.isEmpty() || row < 0 || row >= model.size())
			return null;
		
		return model.get(row).getProgram();
	}
	
	// Handling the wizard modification
	public PageID getWizardPageName(int row, int col)
	{
		// Program lookup; it is only dereferenced for the SEQUENCE check below.
		Program prg = getProgramAt(row);
		Columns column = Columns.toColumns(col);
		
		// Handle priority 
		if (column == Columns.PRIORITY && !Helper.isOptionEnabled(IDD.DREAM_PRIORITY))
			return PageID.WELCOME;
		
		// Handle conditions 
		if (column == Columns.COND && !Helper.isOptionEnabled(IDD.DREAM_CONDITIONS))
			return PageID.WELCOME;
	
		// DIRTY and STATUS never open a specific page.
		if (column == Columns.DIRTY || column == Columns.STATUS)
			return PageID.WELCOME;

		
		// While the program is irrigating, the sequence column opens only the welcome page.
		if (column == Columns.SEQUENCE && prg.getState().isIrrigating())
			return PageID.WELCOME;
		
		if (column == Columns.ID)
			return PageID.WELCOME;

		// Remaining columns map to their wizard pages; any column not listed returns null, e.g.
		// PRIORITY when the priority option is enabled.
		if (column == Columns.SCHEDULE)
			return PageID.SCHEDULE;

		if (column == Columns.COND)
			return PageID.COND;

		if (column == Columns.RSTATE)
			return PageID.CYCLES;
		
		if (column == Columns.SEQUENCE)
			return PageID.SEQ;
		
		return null;
  }

    private void fireDataUpdate() 
    {
	// Reports an update of rows 0 to getRowCount() - 1 across all columns, leaving the row count
	// unchanged.
	fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1,
					     TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
    }

	public boolean isReadOnly() 
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		// Only isCellEditable consults this flag; setValueAt does not check it.
		this.readOnly = readOnly;
	}

}
