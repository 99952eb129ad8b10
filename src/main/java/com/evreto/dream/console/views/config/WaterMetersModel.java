/*
 * Builds the grid model for editing the water meters of the current target device. setTarget
 * copies the meters out of the device image, sorts them by type and index, and colours each row by
 * meter type. Edits to name, ratio and maximum flow are written into the WaterMeter objects and
 * the edited cell is bolded. activate subscribes the handlers and reloads; WM_CONSTANTS repaints,
 * and PREFERENCES_CHANGED rebuilds the ratio format.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class WaterMetersModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel, Selectable {
	
	private List<WaterMeter> model = Lists.newArrayList();
	private Table<CellStyle> styles = new Table<CellStyle>();
	
	private boolean readOnly = Context.isSettingsReadOnly();
	private Localizer i18n = Context.getLocalizer();
	/**
	 * Three-digit number format used only by the ratio column.
	 */
	private ConverterContext PRECISION = new ConverterContext("Float", i18n.makeNumberFormat(3));
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public int getObjectRow(ID oid) {
		for (int i=0; i<model.size(); i++) {
			if (model.get(i).getId().equals(oid)) {
				return i; 
			}
		}
		return -1;
	}
	
	/* ************************************************************************
	 * events
	 * ************************************************************************/
	
    @EventTopicSubscriber(topic="PREFERENCES_CHANGED")
	public void handlePreferencesChange(String topic, Object event) {
    	// The format is recreated from the localizer, then the table repaints with it.
    	PRECISION = new ConverterContext("Float", i18n.makeNumberFormat(3));
    	fireTableDataChanged();
	}

    @Override
    @EventTopicSubscriber(topic="WM_CONSTANTS")
	public void handleStateUpdate(String topic, Object o) {
		fireTableDataChanged();
	}

    @Override
    @EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
		// no action
	}

    public void setTarget(ID deviceID) {
    	readOnly = Context.isSettingsReadOnly();
    	
   		model.clear();
   		
		DeviceImage image = Context.getImage(deviceID);
    	if (image == null) {fireTableDataChanged(); return;}
    	
    	model.addAll(image.getObjects(WaterMeter.class));
    	// Sorts by type IDD value descending, then by index ascending: type 2 rows come before
    	// type 1, and within a type index 1 precedes index 3.
    	Collections.sort(model, new Comparator<WaterMeter>() {
			@Override
			public int compare(WaterMeter o1, WaterMeter o2) {
    			return ComparisonChain
    					.start()
    					.compare(o2.getType().toIDD(), o1.getType().toIDD())
    					.compare(o1.getId().getIddIndex(), o2.getId().getIddIndex())
    					.result();
			}
		});
    	
    	initStyles();
    	  
    	fireTableDataChanged();
    }
    
    /**
     * Must run after sorting, as colours are applied by row position. A type that is both free and
     * source gets blue, since isFree is checked first; other types stay white.
     */
    private void initStyles() {
    	CellStyles cellStyles = Context.getBean(CellStyles.class);
    	styles = cellStyles.makeDefaultTableStyles(getRowCount(), getColumnCount());
    	
    	int columns = getColumnCount();
    	for (int row=0; row<model.size(); row++) {
    		WaterMeter meter = model.get(row);
    		Color color = Color.WHITE;
    		if (meter.getType().isFree()) {
    			color = Colors.B_BLUE1;
    		} else if (meter.getType().isSource()) {
    			color = Colors.B_GREEN1;
    		}
    		
    		for (int col=0; col<columns; col++) {
    			styles.get(row, col).setBackground(color);
    		}
    	}	
    }

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getRowCount() { 
		return model.size();
	}
	
	/* ************************************************************************
	 * columns 
	 * ************************************************************************/
	
	public Class<?> getCellClassAt(int row, int col) {
    	switch(col){
    	case 2: return String.class;
    	// Columns 0 and 1 return null, leaving the grid to its defaults.
    	case 3: 
    	case 4: return Float.class;
    	}
    	return null;
	}
	
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {
 		// Maximum flow has no context here and uses the default float display.
 		case 3: return PRECISION;
		}
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
		return null;
    }
    
	@Override
	public boolean isCellEditable(int row, int col) {
		// Identifier and location columns are never editable.
		return !readOnly && (col > 1);
	}

	@Override
	public Object getValueAt(int row, int col) {
		WaterMeter meter = model.get(row);
		switch(col) {
		case 0: return makeDisplayString(meter);
		case 1: return i18n.getLocation(meter);
		case 2: return meter.getName();
		case 3: return meter.getRatio();
		case 4: return meter.getMaxFlow();
		}
		return null;
	}
	
	private String makeDisplayString(WaterMeter meter) {
		// With user-defined IDs on, index 4 and user ID 12 show as "4   (name, 12)"; otherwise the
		// user ID is omitted.
		if (Helper.isOptionEnabled(IDD.DREAM_USE_USER_DEFINED_ID)) {
			return String.format("%d   (%s, %d)", 
					meter.getId().getIddIndex(), meter.getDisplayString(), meter.getUserDefinedId()); 
		} else {
			return String.format("%d   (%s)", 
					meter.getId().getIddIndex(), meter.getDisplayString()); 
		}
	}
	
	@Override
	public void setValueAt(Object o, int row, int col) {
		// No equality check here, so re-entering the same value still writes it and bolds the
		// cell.
		if (o == null || row >= model.size()) {return;}
		
		WaterMeter meter = model.get(row);
		
		FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
		switch(col) {
		case 2: meter.setName((String)o); break;
		case 3: meter.setRatio((Float)o); break;
		case 4: meter.setMaxFlow((Float)o); break;
		}
		
		// The bold mark persists until initStyles rebuilds the style table.
		styles.get(row, col).setFontStyle(Font.BOLD);
		
		fireTableDataChanged();
	}
	
	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return i18n.getString("common.ID");
		case 1: return i18n.getString("common.LOC");
		case 2: return i18n.getString("common.NAME");
		// The ratio header reads as volume units per pulse.
		case 3: return i18n.getFieldName(IDD.CONTAINER_WM, IDD.WM_RATIO) + " " + Helper.getVolumeUnits(true) + "/pulse";
		case 4: return i18n.getFieldName(IDD.CONTAINER_WM, IDD.WM_MAX_FLOW) + " " + Helper.getFlowUnits(true);
		}
		return null;
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
    	return styles.get(row, col);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}
	
	@Override
	public void selectRow(int row) {
		// Selecting a row pulses its water meter on the bus.
		BusEvents.pulse(model.get(row));
	}
}
