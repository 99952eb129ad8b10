/*
 * Backs the grid of virtual water meters on the current target device, one row per meter across
 * eight columns: index, name, mode, formula, two ratio columns, target and action. The row's mode
 * decides which of columns 4 to 7 are editable and shown, and which targets can be chosen.
 * activate(true) subscribes to VWM_STATES events and reloads rows and styles through prepare,
 * while activate(false) unsubscribes. Edits write straight into the VirtualWaterMeter objects, set
 * the VWM_CHANGED topic and mark the edited cell bold in a per-cell style table.
 */
package com.evreto.dream.console.views.plan.virtual;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.types.VwmAction;
import com.evreto.controllers.dream.types.VwmMode;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class VirtualWmModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel {

	private List<VirtualWaterMeter> meters = Lists.newArrayList();
	private DeviceImage image;
	/**
	 * One style per cell, sized by prepare to the row and column counts at that moment.
	 */
	private Table<CellStyle> styles = new Table<>();
	private EditorContext floatEditor = new EditorContext("Float"); //$NON-NLS-1$
	private EditorContext idsEditor = new EditorContext("Ids"); //$NON-NLS-1$
	/**
	 * Refreshed in activate and setTarget; while true, no cell is editable.
	 */
	private boolean readOnly = Context.isReadOnly();
	private Localizer i18n = Context.getBean(Localizer.class);
	
	public VirtualWmModel() {
		prepare();
	}
	
	/**
	 * Rows are loaded first so that getRowCount reflects the new target when the style table is
	 * sized.
	 */
	public void prepare() {
		setTarget(Context.getCurrentTarget());
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount()); 
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			readOnly = Context.isReadOnly();
			// Registers the @EventTopicSubscriber method, so VWM_STATES events repaint the table
			// only while the model is active.
			AnnotationProcessor.process(this);
			prepare();
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public void handleTargetSelection(String topic, ID deviceID) {
	}

	@Override
	@EventTopicSubscriber(topic = "VWM_STATES")
	public void handleStateUpdate(String topic, Object o) {
		fireTableDataChanged();
	}
	
	/**
	 * Meters are validated in row order; the first exception propagates and stops the remaining
	 * checks.
	 */
	public void validate() throws Exception {
		for (VirtualWaterMeter meter : meters)
			meter.validate();
	}
	
	/**
	 * If the device has no image, the table is left empty and getTarget returns null.
	 */
	public void setTarget(ID deviceID) {
		readOnly = Context.isReadOnly();
		meters.clear();
		image = Context.getImage(deviceID);
		if (image == null) {
			fireTableDataChanged();
			return;
		}
		meters.addAll(image.getObjects(VirtualWaterMeter.class));
		fireTableDataChanged();
	}
	
	public ID getTarget() {
		if (image != null) return image.getDevice().getId();
		return null;
	}

	public VirtualWaterMeter getMeter(int row) {
		if (row >= 0 && row < meters.size()) return meters.get(row);
		return null;
	}
	
	/**
	 * The meter is deleted through its own delete call, and the row list itself is not edited
	 * here. An out-of-range row still sets the topic but changes nothing.
	 */
	public void remove(int row) {
		FieldNotifier.setTopic(Topics.VWM_CHANGED.name());
		if (row >= 0 && row < meters.size()) {
			VirtualWaterMeter meter = meters.get(row);
			meter.delete();
			fireTableDataChanged();
		}
	}
	
	public void clear() {
		FieldNotifier.setTopic(Topics.VWM_CHANGED.name());
		for (VirtualWaterMeter meter : meters)
			meter.delete();
		fireTableDataChanged();
	}

	/**
	 * Marks the formula column (3) of the row bold; if no style exists at that cell, nothing is
	 * refreshed.
	 */
	public void setFormulaChange(int row) {
		CellStyle style = styles.get(row, 3);
		if (style != null) {
			style.setFontStyle(Font.BOLD);
			fireTableDataChanged();
		}
	}
	
	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public int getRowCount() {
		return meters.size();
	}

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 2:
		case 6:
			return Object[].class;
		case 4:
		case 7:
			return Float.class;
		case 5:
			return ID[].class;
		}
		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {
		case 2:
		case 6:
			return new ConverterContext("EnumConverter", getPossibleValues(row, col)); //$NON-NLS-1$
		case 4:
		case 7:
			return FloatConverter.CONTEXT;
		case 5:
			return new ConverterContext("display", getPossibleValues(row, col)); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		switch (col) {
		case 2:
		case 6:
			return EnumsEditorContext.CONTEXT;
		case 4:
		case 7:
			return floatEditor;
		case 5:
			return idsEditor;
		}
		return null;
	}

	/**
	 * Column 5 choices follow the row's mode. LINE offers line IDs and SOURCE offers water source
	 * IDs. NETWORK offers pump IDs plus an ID built from the device with both other parts zero,
	 * then main valves and satellites. A null or other mode yields null.
	 */
	private Object[] getPossibleValues(int row, int col) {
		switch (col) {
		case 2:
			return VwmMode.values();
		case 5:
			VirtualWaterMeter meter = meters.get(row);
			DeviceImage image = Context.getImage(meter.getDeviceID());
			if (VwmMode.LINE.equals(meter.getMode())) {
				Set<ID> ids = image.getObjectIDs(ObjectType.LINE);
				return ids.toArray(new ID[ids.size()]);
			} 
			if (VwmMode.SOURCE.equals(meter.getMode())) {
				Set<ID> ids = image.getObjectIDs(ObjectType.WATERSOURCE);
				return ids.toArray(new ID[ids.size()]);
			} 
			if (VwmMode.NETWORK.equals(meter.getMode())) {
				Set<ID> ids = image.getObjectIDs(ObjectType.PUMP);
				ids.add(new ID(meter.getDeviceID(), 0, 0));
				ids.addAll(image.getObjectIDs(ObjectType.MAINVALVE));
				ids.addAll(image.getObjectIDs(ObjectType.SATELLITE));
				return ids.toArray(new ID[ids.size()]);
			}
			break;
		case 6:
			return VwmAction.values();
		}
		return null;
	}
	
	/**
	 * With no mode set, only name and mode are editable. NETWORK enables column 4, plus the action
	 * once a target is chosen, while SOURCE and LINE enable column 7. The target is editable for
	 * any non-null mode.
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (readOnly) return false;
		VwmMode mode = meters.get(row).getMode();
		switch (col) {
		case 0: return false;
		case 1: return true;
		case 2: return true;
		case 3: return false;
		case 4: return VwmMode.NETWORK.equals(mode);
		case 5: return mode != null;
		case 6: return VwmMode.NETWORK.equals(mode) && (meters.get(row).getTargetID() != null);
		case 7: return VwmMode.SOURCE.equals(mode) || VwmMode.LINE.equals(mode);
		}
		return false;
	}

	/**
	 * Columns 4, 6 and 7 return an empty string whenever the cell is not editable, so they also
	 * show blank in read-only mode. Columns 4 and 7 both read the same ratio, and the mode decides
	 * which one shows it.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		VirtualWaterMeter meter = meters.get(row);
		switch (col) {
		case 0: return meter.getId().getIddIndex();
		case 1: return meter.getName();
		case 2: return meter.getMode();
		case 3: return Context.getImageHelper().makeVirtualWatermeterFormula(meter);
		case 4: return isCellEditable(row, col)? meter.getRatio() : ""; //$NON-NLS-1$
		case 5: return meter.getTargetID() != null? meter.getTargetID() : ""; //$NON-NLS-1$
		case 6: return isCellEditable(row, col)? meter.getAction() : ""; //$NON-NLS-1$
		case 7: return isCellEditable(row, col)? meter.getRatio() : ""; //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public void setValueAt(Object o, int row, int col) {
		// A null or unchanged value returns early, so no topic is set and no cell turns bold.
		if (o == null || o.equals(getValueAt(row, col))) return;
		VirtualWaterMeter meter = meters.get(row);
		FieldNotifier.setTopic(Topics.VWM_CHANGED.name());
		switch (col) {
		case 1: meter.setName((String)o); break;
		// The formula, target and ratio are reset because their meaning depends on the mode. For
		// example, a target chosen under LINE is not valid under SOURCE.
		case 2: meter.setMode((VwmMode)o);
				meter.resetFormula();
				meter.setTargetID(null);
				meter.setRatio(0);
				break;
		case 4: meter.setRatio((float)o); break;
		// An ID whose container is 0 is stored as no target.
		case 5: ID id = (ID)o;	meter.setTargetID(id.getIddContainer() != 0? id : null);
				break;
		case 6: meter.setAction((VwmAction)o); break;
		case 7: meter.setRatio((float)o); break;
		}
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return i18n.getString("common.ID"); //$NON-NLS-1$
		case 1:
			return i18n.getString("common.NAME"); //$NON-NLS-1$
		case 2:
			return i18n.getFieldName(IDD.CONTAINER_VWM, IDD.VWM_FUNC);
		case 3:
			return i18n.getFieldName(IDD.CONTAINER_VWM, IDD.VWM_FORMULA);
		case 4:
			return i18n.getString("VirtualWmView.th.4") + " " + Helper.getVolumeUnits(true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		case 5:
			return i18n.getString("VirtualWmView.th.5"); //$NON-NLS-1$
		case 6:
			return i18n.getString("VirtualWmView.th.6"); //$NON-NLS-1$
		case 7:
			return i18n.getFieldName(IDD.CONTAINER_VWM, IDD.VWM_RATIO)
				+ " " + Helper.getVolumeUnits(true) + "/pulse"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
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

	/**
	 * Linear scan by object ID; returns -1 when no row matches.
	 */
	@Override
	public int getObjectRow(ID oid) {
		for (int i = 0; i < meters.size(); i++) {
			VirtualWaterMeter meter = meters.get(i);
			if (meter.getId().equals(oid))
				return i;
		}
		return -1;
	}

}
