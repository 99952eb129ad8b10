/*
 * Table model that lists the current target's data-acquisition rates, one row per logged item, and
 * lets the user edit the rate column. setTarget rebuilds the DaqRow list, per-cell styles and
 * first-column spans in a fixed group order. The grid reads cells through getValueAt and writes
 * rate edits through setValueAt, which passes them to the row. activate(true) subscribes to bus
 * topics and loads the current target, and activate(false) unsubscribes.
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
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.List;

import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DaqModel extends DefaultSpanTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel, Selectable {
	/**
	 * Per-cell styles keyed by row and column, filled by adjustStyles and returned by
	 * getCellStyleAt; setValueAt changes a style object in place to mark an edited cell bold.
	 */
	private Table<CellStyle> styles;
	private List<DaqRow> model = Lists.newArrayList();
	/**
	 * Top border drawn only on the first row of each group, separating the colored bands.
	 */
	private Border separator = new MatteBorder(2, 0, 0, 0, Color.GRAY);
	private CellStyles cs = Context.getBean(CellStyles.class);
	private boolean readOnly = Context.isReadOnly();
	private Localizer i18n = Context.getLocalizer(); 
	
	
	public DaqModel() {
		super();
		styles = new Table<CellStyle>();
	}
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			// Registers this model's @EventTopicSubscriber methods on the event bus before
			// loading, so DAQ_CONSTANTS updates reach it while it is active.
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}
	
	@Override
	public void selectRow(int row) {}

	
	@Override
	public int getObjectRow(ID oid) {
		// Linear search by object id. The accumulation and battery rows share the device object,
		// so the device id matches the first of them, row 0.
		for (int i=0 ; i<model.size() ; i++) {
			if (model.get(i).getObject().getId().equals(oid))
				return i;
		}
		return -1;
	}
	
	
	@Override @EventTopicSubscriber(topic="DAQ_CONSTANTS")
	public void handleStateUpdate(String topic, Object states) {
		// Row values are read from the device objects on each call, so a data-changed event is
		// enough to show new rates.
		fireTableDataChanged();
	}
	
	@Override  @EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id) {
	}
	
	
	public void setTarget(ID deviceID) {
		readOnly = Context.isReadOnly();
		// Spans and rows from the previous target are dropped first; styles are not cleared but
		// are overwritten row by row below.
		removeAllCellSpans();
		model.clear();
		
		DeviceImage image = Context.getImage(deviceID);
		// With no image for the id the table is left empty.
		if (image == null) {
			fireTableStructureChanged();
			return;
		}
		
		// Rows are appended in a fixed order: accumulations, non-virtual sensors, water meters,
		// virtual water meters, battery. For example, 3 sensors, 2 meters and 1 virtual meter give
		// rows 0, 1-3, 4-5, 6 and 7, with column-0 spans (1,0,3,1), (4,0,2,1) and (6,0,1,1).
		int rowCounter=0;
		
		// accumulations
		model.add(new DaqRow(DaqCategory.ACCUM, image.getDevice()));
		adjustStyles(rowCounter, 1, Colors.B_PINK1);
		rowCounter++;
		
		// sensors
		Collection<Sensor> sensors = image.getObjects(Sensor.class);
		int nofSensors=0;
		for (Sensor sensor : sensors) {
			// Virtual sensors are skipped and not counted, so nofSensors can be smaller than the
			// collection.
			if (! sensor.isVirtual()) {
				model.add(new DaqRow(DaqCategory.SENSORS, sensor));
				nofSensors++;
			}
		}
		adjustStyles(rowCounter, nofSensors, Colors.B_YELLOW1);
		// The sensor group always starts at row 1, right after the single accumulation row, so
		// this span start equals rowCounter; an empty group gets no span.
		if (nofSensors>0)
			addCellSpan(new CellSpan(1, 0, nofSensors, 1));
		rowCounter += nofSensors;
		
		// water meters
		Collection<WaterMeter> meters = image.getObjects(WaterMeter.class);
		for (WaterMeter meter : meters) {
			model.add(new DaqRow(DaqCategory.WMF, meter));
		}
		adjustStyles(rowCounter, meters.size(), Colors.B_BLUE1);
		if (meters.size()>0)
			addCellSpan(new CellSpan(rowCounter, 0, meters.size(), 1));
		rowCounter += meters.size();
		
		// virtual water meters
		Collection<VirtualWaterMeter> vmeters = image.getObjects(VirtualWaterMeter.class);
		for (VirtualWaterMeter meter : vmeters) {
			model.add(new DaqRow(DaqCategory.VWMF, meter));
		}
		adjustStyles(rowCounter, vmeters.size(), Colors.B_BLUE2);
		if (vmeters.size()>0)
			addCellSpan(new CellSpan(rowCounter, 0, vmeters.size(), 1));
		rowCounter += vmeters.size();
		
		// battery
		model.add(new DaqRow(DaqCategory.BATTERY, image.getDevice()));
		adjustStyles(rowCounter, 1, Colors.B_PINK1);
		
		fireTableStructureChanged();
		
	}


	/**
	 * Gives every cell in rows fromRow to fromRow+nofRows-1 a new default style with the group
	 * color, with the border only on the first row; nofRows of 0 does nothing. New style objects
	 * also drop bold marks left by earlier edits.
	 */
	private void adjustStyles(int fromRow, int nofRows, Color bgColor) {
		for (int row=fromRow ; row<fromRow+nofRows ; row++) {
			for (int col=0 ; col<getColumnCount() ; col++) {
				CellStyle style = cs.getDefaultStyle(true);
				style.setBackground(bgColor);
				style.setBorder(row == fromRow ? separator : null);
				styles.put(row, col, style);
			}
		}
	}

	
	@Override
	public int getColumnCount() {
		return 5;
	}
	

	@Override
	public int getRowCount() {
		if (model == null) return 0;
		return model.size();
	}
	
	
	public Class<?> getCellClassAt(int row, int col) {
		// The rate column is typed as an object array and paired with the enum converter and
		// editor contexts below, which offer every DaqRate value.
		return col==4 ? Object[].class : String.class;
	}
	
	
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return col==4 ? new ConverterContext("EnumConverter",getPossibleValues(row, col)) : null; 
	}
		
	
	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		return col==4 ? EnumsEditorContext.CONTEXT : null; 
	}
	
	
	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the rate column is editable, never in read-only mode and never on the accumulation
		// row, even though DaqRow can set that rate.
		return (! readOnly)
			&& (! model.get(row).isAccumulations())
			&& (col==4);
	}


	private Object[] getPossibleValues(int row, int col) {
		return col==4 ? DaqRate.values() : null;
	}


	@Override
	public Object getValueAt(int row, int col) {
		return model.get(row).getValue(col);
	}
	
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		// A null or unchanged selection returns early, so no change is reported and the cell is
		// not marked bold.
		if ((value == null) || value.equals(getValueAt(row, col))) return;
		// The topic is set before setRate so that any FieldNotifier notification raised by the
		// setter goes out under DEALER_DEF_CHANGED, the topic DataAcquisitionView listens on to
		// record pending changes.
		FieldNotifier.setTopic(Topics.DEALER_DEF_CHANGED.name());
		model.get(row).setRate((DaqRate)value);
		// The edited cell stays bold until setTarget rebuilds the styles.
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}
	

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0: return i18n.getString("common.CAT");
			case 1: return i18n.getString("common.LOC");
			case 2: return i18n.getString("common.OBJ");
			case 3: return i18n.getString("common.NAME");
			case 4: return i18n.getString("common.DAQRATE");
		}
		// Columns outside 0-4 have no name.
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


}
