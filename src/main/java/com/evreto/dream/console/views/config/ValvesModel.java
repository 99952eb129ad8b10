/*
 * Builds the grid model for editing valve settings of the current target device, one row per
 * valve. setTarget reads every Line from the device image, appends each line's valves to a flat
 * list, and adds a column-0 span across that line's rows. It then rebuilds a style table sized to
 * those rows. activate subscribes the event handlers and reloads, and a VALVE_CONSTANTS event only
 * repaints from the same Valve objects. Column numbers must agree across getCellClassAt,
 * getValueAt, setValueAt, getColumnName and the context methods.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.controllers.dream.types.ValveSpecialty;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;
import java.util.Set;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class ValvesModel extends DefaultSpanTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel, Selectable {
	
	/**
	 * Flattened valves of all lines in iteration order, so a row index is a position in this list.
	 */
	private List<Valve> valves = Lists.newArrayList();
	private Table<CellStyle> styles = new Table<CellStyle>();
	
	/**
	 * Read at construction and read again on every setTarget, so a change in the setting shows up
	 * only after a reload.
	 */
	private boolean readOnly = Context.isSettingsReadOnly();
	private Localizer i18n = Context.getLocalizer();
	private ImageHelper imageHelper = Context.getImageHelper();
	
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			// Event subscription is done before loading, and unprocess on deactivate stops the
			// handlers below from firing.
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public int getObjectRow(ID oid) {
		// Linear search by ID, returning -1 when no valve on the current target matches.
		for (int i=0; i<valves.size(); i++) {
			if (valves.get(i).getId().equals(oid)) {
				return i; 
			}
		}
		return -1;
	}
	
	/* ************************************************************************
	 * events
	 * ************************************************************************/

    @Override
    @EventTopicSubscriber(topic="VALVE_CONSTANTS")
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
    	
   		valves.clear();
		// Spans from the previous target must go, or they would merge rows of the new data.
		removeAllCellSpans();
		
		DeviceImage image = Context.getImage(deviceID);
		// With no image the table is emptied, but styles keep their old size.
		if (image == null) {fireTableDataChanged(); return;}
		
    	Set<Line> lines = image.getObjects(Line.class);
    	
    	
    	// r is the first row of the block for the line being added.
    	int r=0;
    	for (Line line : lines) {
			List<Valve> lineValves = line.getValves();
			
			if (lineValves.size() > 0) {
				// Spans column 0 over this line's rows: lines with 3 and 2 valves give spans over
				// rows 0-2 and 3-4. Lines without valves add neither rows nor a span.
				addCellSpan(new CellSpan(r, 0, lineValves.size(), 1));
				valves.addAll(lineValves);
				r += lineValves.size();
			}
		}
    	// Built after the list is filled so that each row and column has a style, which setValueAt
    	// and getCellStyleAt index into.
    	styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
    	
    	fireTableDataChanged();
    }

    
	public boolean isCellSpanOn() {
    	return true;
	}
    
    public Class<?> getCellClassAt(int row, int col) {
    	switch(col){
    	case 0: return String.class;
    	case 1: return String.class;
    	case 2: return String.class;
    	// Object[] in columns 3 and 10 works with the enum converter and editor contexts below,
    	// which carry the allowed values.
    	case 3: return Object[].class;
    	case 4: return Float.class;
    	case 5: return Float.class;
    	case 6: return Float.class;
    	case 7: return Long.class;
    	case 8: return Float.class;
    	case 9: return Long.class;
    	case 10: return Object[].class;
    	}
    	return null;
	}

    @Override
	public ConverterContext getConverterContextAt(int row, int col) {
    	switch (col) {
    	// The converter name depends on the unit system, while the value list is the same.
    	case 3: return new ConverterContext(
    			(Context.isUsaMetrics() ? "EnumConverterUs" : "EnumConverter"),
    			getPossibleValues(row, col));
    	case 10: return new ConverterContext("EnumConverter", getPossibleValues(row, col));
    	}
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
    	switch (col) {
    	case 3:
    	case 10: return  EnumsEditorContext.CONTEXT;
    	}
    	return null;
    }
    
	private Object[] getPossibleValues(int row, int col) {
    	switch (col) {
    	// The allowed dosage modes come from the current target, not from the valve in the row.
    	case 3: return imageHelper.getEnabledValveDosageModes(Context.getCurrentTarget());
    	case 10: return ValveSpecialty.values();
    	}
		return null;
	}

    @Override
	public int getColumnCount() {
		return 11;
	}

	@Override
	public int getRowCount() {
		if (valves == null) {return 0;}
		return valves.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Read-only overrides every column; the line column is never editable, and specialty only
		// when the current target is a SAPIR device.
		if (readOnly) {return false;}
		switch (col) {
		case 0: return false;
		case 10: return Context.isCurrentTarget(DeviceType.SAPIR);
		default: return true;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		Valve valve = valves.get(row);
		if (valve == null) {return null;}
		
		switch(col) {
		case 0: return valve.getLine().getId().getIddIndex();
		// Shown 1-based: position 0 appears as 1.
		case 1: return valve.getPosition()+1;
		case 2: return valve.getName();
		case 3: return valve.getDosageMode();
		case 4: return valve.getNominalFlow();
		case 5: return valve.getMinimumFlow();
		case 6: return valve.getMaximumFlow();
		case 7: return valve.getFillDelay();
		case 8: return valve.getArea();
		case 9: return valve.getFactor();
		case 10: return valve.getSpecialty();
		}
		return null;
	}
	
	@Override
	public void setValueAt(Object o, int row, int col) {
		// Unchanged or null input returns early, so nothing is written or bolded.
		if (o == null || o.equals(getValueAt(row, col))) {return;}
		
		Valve valve = valves.get(row);
		
		// The notifier topic is set before any valve setter below runs.
		FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
		switch(col) {
		case 2: valve.setName((String) o); break;
		case 3: valve.setDosageMode((ValveDosageMode) o); break;
		case 4:
			float nominal = (Float)o;
			// A zero nominal flow is ignored entirely, leaving minimum and maximum as they were.
			if (nominal == 0) {return;}
			valve.setNominalFlow(nominal);
			
			Dream device = Context.getDevice(valve.getDeviceID());
			// Minimum and maximum follow the device's percentage deviations: nominal 10 with
			// deviations 20 and 30 gives 8 and 13, and 13 is then capped by the valve's upper
			// limit, e.g. 12.
			float minimum = nominal - nominal*device.getMinimumFlowDeviation()/100f;
			valve.setMinimumFlow(minimum);
			float maximum = nominal + nominal*device.getMaximumFlowDeviation()/100f;
			valve.setMaximumFlow(Math.min(maximum, valve.getMaximumFlowUpperLimit()));
			break;
		case 5: valve.setMinimumFlow((Float)o); break;
		case 6: valve.setMaximumFlow((Float)o); break;
		case 7: valve.setFillDelay((Long) o);break;
		case 8: valve.setArea((Float)o);break;
		case 9: valve.setFactor((Long) o); break;
		case 10: valve.setSpecialty((ValveSpecialty) o); break;
		}
		
		// The edited cell stays bold until setTarget rebuilds the styles.
		styles.get(row, col).setFontStyle(Font.BOLD);
		
		fireTableDataChanged();
	}
	
	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return i18n.denum(ObjectType.LINE);
		case 1: return i18n.denum(ObjectType.VALVE);
		case 2: return i18n.getString("common.NAME");
		case 3: return i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_DOSAGE_METHOD);
		case 4: return String.format("%s (%s)", i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_NOMINAL_FLOW), Helper.getFlowUnits(true));
		case 5: return String.format("%s (%s)", i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_MIN_FLOW), Helper.getFlowUnits(true));
		case 6: return String.format("%s (%s)", i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_MAX_FLOW), Helper.getFlowUnits(true));
		case 7: return i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_FILL_DELAY);
		case 8: return String.format("%s (%s)", i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_AREA), Helper.getAreaUnits());
		case 9: return i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_FACTOR);
		case 10: return i18n.getFieldName(IDD.CONTAINER_VALVE, IDD.VALVE_SPECIAL_FUNC);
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
		// Selecting a row pulses its valve on the bus.
		BusEvents.pulse(valves.get(row));
	}
}
