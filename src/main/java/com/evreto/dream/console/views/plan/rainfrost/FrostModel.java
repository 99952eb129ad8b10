package com.evreto.dream.console.views.plan.rainfrost;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.types.FrostProgramType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.IDConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Font;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Table model for the frost properties of a rain/frost station.
 * 
 */
public class FrostModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel
{
	//
	//// members
	//
	
	/** local styles cache */
    private Table<CellStyle> styles = new Table<CellStyle>();
    
    /** relevant station object */
    private Davis station;
    
	/** target device */
    private Dream device;
    
    /** is controller in read only mode */
    private boolean readOnly = Context.isReadOnly();

    /** localizer to resolve common, IDD-based strings */
    private Localizer i18n = Context.getBean(Localizer.class);

    //
    //// ConsoleModel
    //
    
    @Override
    public void activate(boolean activate)
    {
    	// Registration comes first, so field updates published after the target is loaded are not
    	// missed.
    	if (activate)
		{
    		// register for target changes
    		AnnotationProcessor.process(this);
    		
    		// load the current target
    		setTarget(Context.getCurrentTarget());
		}
		else
		{
			// Once unregistered, the table stops refreshing on field updates until it is activated
			// again.
			AnnotationProcessor.unprocess(this);
		}
    }
    
    /**
     * No row stands for an object id, so lookups by oid always miss.
     */
    @Override
    public int getObjectRow(ID oid) { return -1; }
    
    //
    //// events
    //
    
    @Override
    @EventTopicSubscriber(topic="CHANGE_TARGET") 
	public void handleTargetSelection(String topic, ID oid) { }
	
    /**
     * Any field update redraws the whole table, since getValueAt reads every value fresh from
     * station and device.
     */
    @Override
    @EventTopicSubscriber(topic="DEVICE_FIELDS_MODEL") 
    public void handleStateUpdate(String topic, Object element) { fireTableDataChanged(); }

    //
    //// TableModel
    //
    
    /**
     * Sets the model's underlying target.
     * 
     * @param	oid
     * 			the relevant target's oid
     * 
     */
    public void setTarget(ID oid)
    {
		// Read-only mode is re-read on every target change, not only when the model is built.
		this.readOnly = Context.isReadOnly();
		// A null station leaves the table with zero rows, and getValueAt, isCellEditable and
		// setValueAt all check for it.
		this.station = Context.getImageHelper().getDavis(oid);
		this.device = Context.getDevice(oid);
		
		CellStyles cs = Context.getBean(CellStyles.class);
		
		// Only value-column styles are stored. Rows 3 to 6 get the read-only style, matching
		// isCellEditable, which allows edits only in rows 0 to 2. With no station the loop does
		// nothing.
		for (int i=0; i < getRowCount(); ++i)
        {
			// rows from the frost status on are read only
			CellStyle style = (i >= 3 ? cs.getReadOnlyStyle() : cs.getDefaultStyle()); 

			// prepare a default style for each cell
            styles.put(i, 1, cs.cloneStyle(style));
	    }

		fireTableDataChanged();
    }
    
    /**
     * Returns the cell class.
     */
    public Class<?> getCellClassAt(int row, int col)
    {
    	// Only the value column has a class. Row 0 holds the frost program enum, and rows 1 and 2
    	// hold Long values that setValueAt casts back. Display-only rows get none.
    	if (col != 1) return null;
    	
    	switch (row)
		{
	    	case 0: return Object[].class;
	    	case 1: return Long.class;
	    	case 2: return Long.class;
	    	
	    	default: return null;
		}
    }
    
    /**
     * Returns the cell converter context to be used.
     */
    @Override
    public ConverterContext getConverterContextAt(int row, int col)
    {
    	if (col != 1) return null;
    	// The enum choices are rebuilt on each call because they depend on the device's unit
    	// system.
    	if (row == 0) return new ConverterContext("EnumConverter", getPossibleValues(row, col));
    	if (row == 3 || row == 7) return IDConverter.CTX_NAME;
    	
    	return null;
    }

    /**
     * Returns the cell editor context to be used.
     */
    public EditorContext getEditorContextAt(int row, int col)
    {
    	if (row == 0 && col == 1) return EnumsEditorContext.CONTEXT;
    	return null;
    }
    
    private Object[] getPossibleValues(int row, int col)
    {
    	// device must be set, since the program types offered depend on whether it uses USA units.
    	if ((row == 0) & (col == 1)) return FrostProgramType.values(device.isUsaUnits()).toArray();
    	return null;
    }
    
    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount()
    {
    	// The columns are name, value and description.
    	return 3;
    }
    
    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount()
    {
    	// There are seven fixed rows, indexed 0 to 6 by every switch below, and none while no
    	// station is loaded.
    	return station == null ? 0 : 7;
    }
        
    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int row, int col)
    {
    	// Only the program type, hysteresis and program number values can be edited, and never in
    	// read-only mode.
    	if ((readOnly) || (station == null)) return false;
    	if (col != 1) return false;
    	
    	return row < 3;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col)
    {
    	if (station == null) return null;
    	
	    switch (col)
	    {
	    	case 0:
	    	{
	    		switch (row)
	    		{
	    			// frost program type
	    			case 0: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_PROGRAM_TYPE); 

	    			// program hysteresis
	    			case 1: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_HYST); 

	    			// program number
	    			case 2: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_PROGRAM_ID); 

	    			// frost status
	    			case 3: return "  " + i18n.getFieldName(IDD.CONTAINER_DEVICE, IDD.DREAM_ALARM_FROST);

	    			// frost on temperature
	    			case 4: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_ON_TEMP); 

	    			// station temperature
	    			case 5: return "  " + i18n.getString("FrostModel.th.05"); 

	    			// station dew point
	    			case 6: return "  " + i18n.getString("FrostModel.th.06");

	    			default: return null;
	    		}
	    	}	    	

	    	case 1:
	    	{
	    		switch (row)
	    		{
	    			case 0: return station.getFrostProgramType(device.isUsaUnits()); 
	    			case 1: return station.getFrostHysteresis(); 
	    			case 2: return station.getFrostProgramNumber(); 
	    			// Any positive value of field 235 shows as ON, and zero or negative shows as
	    			// OFF.
	    			case 3: return device.getField(IDD.DREAM_ALARM_FROST).getIntValue() > 0 ? i18n.getState("ON") : i18n.getState("OFF"); 
	    			case 4: return station.getFrostOnTemperature(); 
	    			case 5: return station.getCurrentTemperature(); 
	    			case 6: return station.getCurrentDewPoint(); 

	    			default: return null;
	    		}
	    	}	    	
	    	case 2:
	    	{
	    		switch (row)
	    		{
	    			case 0: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_PROGRAM_TYPE);
	    			case 1: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_HYST);
	    			case 2: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_PROGRAM_ID);
	    			case 3: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DEVICE, IDD.DREAM_ALARM_FROST);
	    			case 4: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS, IDD.WEATHER_FROST_ON_TEMP);
	    			case 5: return "  " + i18n.getString("FrostModel.th.25");
	    			case 6: return "  " + i18n.getString("FrostModel.th.26");

	    			default: return null;
	    		}
	    	}	
	    }

	    return null;
    }

    /**
     * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int row, int col)
    {
    	// Null input and a value equal to the current one are ignored, so reselecting the same
    	// value neither bolds the cell nor records a change.
    	if ((station == null) || (value == null) || (value.equals(getValueAt(row, col)))) return;
		// The topic is set before the setters run. RainFrostView.handleFieldChange listens on this
		// same topic to collect edited fields.
		FieldNotifier.setTopic(Topics.RAINFROST_CHANGED.name());
    	
    	// Only the row is switched on, since only column 1 is editable. The casts must match
    	// getCellClassAt, and other rows return before the cell is decorated.
    	switch (row)
		{
			case 0: station.setFrostProgramType((FrostProgramType)value); break;
			case 1: station.setFrostHysteresis((Long)value); break;
			case 2: station.setFrostProgramNumber((Long)value); break;
			
			default: return;
		}

		// decorate field
		styles.get(row, col).setFontStyle(Font.BOLD);

		fireTableDataChanged();
    }
    
    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int col)
    {
	    switch (col)
	    {
	    	case 0: return i18n.getString("common.PNAME");
	    	case 1: return i18n.getString("common.PVALUE");
	    	case 2: return i18n.getString("common.PDESC");
	    	
			default: return null;
	    }
    }

    //
    //// StyleModel
    //
    
    @Override
    public CellStyle getCellStyleAt(int rowIndex, int columnIndex)
    {
    	// setTarget fills only column 1, rows 0 to 6.
    	return styles.get(rowIndex, columnIndex);
    }
    
    @Override
    public boolean isCellStyleOn()
    {
    	return true;
    }
}
