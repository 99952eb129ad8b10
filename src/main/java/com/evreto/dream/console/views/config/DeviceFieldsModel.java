/*
 * Presents a chosen list of a device's image fields as a three-column table of name, value and
 * description, with per-row styles, converters and editors for JIDE grids. The index list is fixed
 * at construction; setTarget looks those indexes up on the device of the given target, drops
 * missing ones, then rebuilds the row styles and fires a full data change. Enum-coded fields are
 * turned from stored integers into enum values in getValueAt, and back in setValueAt. setValueAt
 * also bolds the edited row and publishes the field on changeTopic, which is DEALER_DEF_CHANGED
 * unless replaced. Bus subscriptions are active only while the model is activated, and activation
 * also reloads the current target.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.types.AgitatorMode;
import com.evreto.controllers.dream.types.AreaUnits;
import com.evreto.controllers.dream.types.BoosterMode;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.editors.HmEditor;
import com.evreto.dream.console.editors.MsEditor;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Device;

import java.awt.Font;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DeviceFieldsModel extends AbstractTableModel  implements ConsoleModel, ContextSensitiveTableModel, StyleModel {

	/**
	 * Requested field indexes in row order, copied from the caller's list so later changes to that
	 * list have no effect here.
	 */
	private List<Integer> indexes;
	/**
	 * Fields found on the device; row i of the table is fields.get(i).
	 */
	private List<ImageField> fields;
	private Device device;
	private String changeTopic;
	/**
	 * One style per row, parallel to fields; rebuilt by buildStyles and changed in place by
	 * setValueAt.
	 */
	private List<CellStyle> styles;
	/**
	 * Snapshots of context settings, re-read in setTarget. usa also changes when the USA units
	 * field is edited.
	 */
	private boolean readOnly = Context.isSettingsReadOnly();
	private boolean usa = Context.isUsaMetrics();
	private Localizer i18n = Context.getLocalizer();
	/**
	 * One-decimal number format used for the two hysteresis fields.
	 */
	private ConverterContext float1 = new ConverterContext("Float", i18n.makeNumberFormat(1));

	public DeviceFieldsModel(List<Integer> list) {
		this.indexes = Lists.newArrayList(list);
		this.fields = Lists.newArrayList();
		this.styles = Lists.newArrayList();
		this.changeTopic = Topics.DEALER_DEF_CHANGED.name();
		// Subscribes and loads the current target at once, so a new model is populated without any
		// further call.
		activate(true);
	}

	//----------------------------------------------------------------------------------------//
	//                                     Public Services                                    //
	//----------------------------------------------------------------------------------------//

	@Override
	public void activate(boolean activate) {
		if (activate) {
			// Subscribing and loading go together, so a reactivated model catches up with any
			// target change it missed while inactive.
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		}
		else AnnotationProcessor.unprocess(this);
	}
	
	@Override
	public int getObjectRow(ID oid) {
		// No object id maps to a row in this model.
		return -1;
	}

	//----------------------------------------------------------------------------------------//
	//                                    Private Services                                    //
	//----------------------------------------------------------------------------------------//

	private void buildStyles() {
		// Styles are recreated from scratch so their count matches fields; getCellStyleAt indexes
		// this list by row.
		styles.clear();
		CellStyles cs = Context.getBean(CellStyles.class);
		CellStyle defstyle = cs.getDefaultStyle();
		for (ImageField field: fields) {
			CellStyle style = cs.cloneStyle(defstyle);
			// Boolean rows are tinted by value: green when the stored integer is above zero, gray
			// otherwise.
			if (field.getType().equals(Boolean.class)) {
				style.setBackground(field.getIntValue() > 0? Colors.B_GREEN2: Colors.B_GRAY1);
			}
			styles.add(style);
		}
	}

	//----------------------------------------------------------------------------------------//
	//                                     Event Handlers                                     //
	//----------------------------------------------------------------------------------------//

	@Override
	@EventTopicSubscriber(topic="CHANGE_TARGET")	
	public void handleTargetSelection(String topic, ID id) {
		setTarget(id);
	}

	@Override
	@EventTopicSubscriber(topic="DEVICE_FIELDS_MODEL")	
	public void handleStateUpdate(String topic, Object o) {
		// rebuild styles and repaint all
		buildStyles();
		// Any publisher of DEVICE_FIELDS_MODEL can force a restyle and a full repaint.
		fireTableDataChanged();
	}

	//----------------------------------------------------------------------------------------//
	//                                   Interface Services                                   //
	//----------------------------------------------------------------------------------------//

	public void setTarget(ID id) {
		// The context flags are re-read so that each load uses their current values.
		readOnly = Context.isSettingsReadOnly();
		usa = Context.isUsaMetrics();
		fields.clear();
		// With no device for the id, fields stays empty and the table shows no rows.
		device = Context.getDevice(id);
		if (device != null) {
			for (int index : indexes) {
				ImageField field = device.getField(index);
				// Indexes the device lacks are skipped, so there can be fewer rows than indexes.
				if (field != null) fields.add(field);
			}
		}
		buildStyles();
		fireTableDataChanged();
	}

	//----------------------------------------------------------------------------------------//
	//                                   ContextSensitiveTableModel                           //
	//----------------------------------------------------------------------------------------//

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		// Only the value column has a typed cell. Enum-coded fields report Object[] so that the
		// enum converter and editor below apply.
		if (col != 1) return null;
		ImageField field = fields.get(row);
		switch (field.getIndex()) {
			case IDD.DREAM_WATER_ACC_UNITS: case IDD.DREAM_DOSAGE_MODE: case IDD.DREAM_AREA_UNITS: case IDD.DREAM_DEFAULT_FERT_MODE: case IDD.DREAM_BOOSTER_MODE: case IDD.DREAM_AGITATOR_MODE: return Object[].class;
			/* floats */
			case IDD.DREAM_LOG_HYST: case IDD.DREAM_SENSORS_LOG_HYST: return Float.class;
			default: return field.getType();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		ImageField field = fields.get(row);
		switch (field.getIndex()) {
			/* converters */
			case IDD.DREAM_WATER_ACC_UNITS: case IDD.DREAM_BOOSTER_MODE: case IDD.DREAM_AGITATOR_MODE:
				// A new context is built on each call, holding the current list of choices.
				return new ConverterContext("EnumConverter", getPossibleValues(row, col));			
			case IDD.DREAM_RESET_TIME: return HourMinuteConverter.CONTEXT;
			case IDD.DREAM_NO_PRESS_DELAY: case IDD.DREAM_NO_FERT_DELAY: return MinuteSecConverter.CONTEXT;
			case IDD.DREAM_DOSAGE_MODE: case IDD.DREAM_AREA_UNITS: case IDD.DREAM_DEFAULT_FERT_MODE:
				// These three switch the converter name on the usa flag.
				return new ConverterContext(usa? "EnumConverterUs": "EnumConverter", getPossibleValues(row, col));
			case IDD.DREAM_LOG_HYST: case IDD.DREAM_SENSORS_LOG_HYST: return float1;
			default: 
				// Other Boolean fields show as yes or no; all remaining fields get no special
				// converter.
				if (field.getType().equals(Boolean.class)) return YesNoConverter.CONTEXT;
				return null;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		ImageField field = fields.get(row);
		switch (field.getIndex()) {
			case IDD.DREAM_AGITATOR_MODE: case IDD.DREAM_DOSAGE_MODE: case IDD.DREAM_AREA_UNITS: case IDD.DREAM_DEFAULT_FERT_MODE: case IDD.DREAM_WATER_ACC_UNITS: case IDD.DREAM_BOOSTER_MODE: // enum editor
				// The same enum-coded indexes as in getCellClassAt share one enum editor context.
				return EnumsEditorContext.CONTEXT;
			case IDD.DREAM_RESET_TIME: return HmEditor.CONTEXT;
			case IDD.DREAM_NO_PRESS_DELAY: case IDD.DREAM_NO_FERT_DELAY: return MsEditor.CONTEXT;
			default: return null;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object[] getPossibleValues(int row, int col) {
		ImageField field = fields.get(row);
		switch (field.getIndex()) {
			case IDD.DREAM_AGITATOR_MODE: return AgitatorMode.values();
			case IDD.DREAM_BOOSTER_MODE: return BoosterMode.values();
			case IDD.DREAM_AREA_UNITS: return AreaUnits.toList(usa).toArray();
			case IDD.DREAM_DEFAULT_FERT_MODE: return FertDosageMode.values();
			case IDD.DREAM_WATER_ACC_UNITS: return Units.toWaterAccUnits(usa).toArray();
			case IDD.DREAM_DOSAGE_MODE: 
				ImageHelper imageHelper = Context.getImageHelper();
				return imageHelper.getEnabledValveDosageModes(Context.getCurrentTarget()) ;
		}
		return null;
	}

	//----------------------------------------------------------------------------------------//
	//                                     TableModel                                         //
	//----------------------------------------------------------------------------------------//

	@Override
	public int getColumnCount() {
		// Name, value and description.
		return 3;
	}

	@Override
	public int getRowCount() {
		return fields.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Read-only settings lock every cell, and only the value column can ever be edited.
		if (readOnly || (col != 1)) return false;
		ImageField field = fields.get(row);
		if (!field.isEditable()) return false;
		/* we use usa flag instead */
		if (field.getIndex() == IDD.DREAM_WATER_ACC_UNITS) return usa;
		/* some fields are valid only in certain modes */
		if (field.getIndex() == IDD.DREAM_AGITATOR_ON) {
			/* bulk mode has no target */
			AgitatorMode mode = AgitatorMode.fromIDD(device.getField(IDD.DREAM_AGITATOR_MODE).getIntValue());
			// The mode is read from the device on every call, so changing the agitator mode
			// changes this row's editability the next time it is queried.
			return (mode != AgitatorMode.BULK);
		}
		if (field.getIndex() == IDD.DREAM_AGITATOR_OFF) {
			/* only periodical and sequencial modes have repetitions */
			AgitatorMode mode = AgitatorMode.fromIDD(device.getField(IDD.DREAM_AGITATOR_MODE).getIntValue());
			return (mode == AgitatorMode.PERIODICAL || mode == AgitatorMode.SEQUENCIAL);		
		}
		/* sapir valve definitions can't be changed */
		if (device.getType().isSapir() && (field.getIndex() >= 169) && (field.getIndex() <= 175)) {
			return false;	
		}
		// Fields that pass every check above are editable.
		return true;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Column 0 shows the localized name, column 1 the value in display form, and column 2 the
		// description; the name and description are indented with three spaces.
		ImageField field = fields.get(row);
		// do we need to convert field?
		switch (col) {
			case 0: 
				switch (field.getIndex()) {
					/* change names for imperial units */
					case 169: case 171: case 172: case 176: case 178: case 179:
						// For these indexes the name lookup also takes usa, so imperial labels are
						// shown.
						return "   " + i18n.getFieldName(field, usa);
					default: 
						return "   " + i18n.getFieldName(field);
				}
			case 1:
				switch (field.getIndex()) {
					/* all enums are converted from idd to enum here */
					case IDD.DREAM_AGITATOR_MODE: return AgitatorMode.fromIDD(field.getIntValue());
					case IDD.DREAM_AGITATOR_ON: 
						/* bulk mode has no target */
						AgitatorMode mode = AgitatorMode.fromIDD(device.getField(IDD.DREAM_AGITATOR_MODE).getIntValue());
						// A blank is shown instead of the value when the mode makes the field
						// meaningless; this matches isCellEditable.
						return (mode != AgitatorMode.BULK)? field.getValue(): "";
					case IDD.DREAM_AGITATOR_OFF: 
						/* only periodical and sequencial modes have repetitions */
						mode = AgitatorMode.fromIDD(device.getField(IDD.DREAM_AGITATOR_MODE).getIntValue());
						return (mode == AgitatorMode.PERIODICAL || mode == AgitatorMode.SEQUENCIAL)? field.getValue(): ""; 
					case IDD.DREAM_BOOSTER_MODE: return BoosterMode.fromIDD(field.getIntValue());
					case IDD.DREAM_AREA_UNITS: return AreaUnits.fromIDD(field.getIntValue());
					case IDD.DREAM_DEFAULT_FERT_MODE: return FertDosageMode.fromIDD(field.getIntValue());
					case IDD.DREAM_DOSAGE_MODE: return ValveDosageMode.fromIDD(field.getIntValue());
					case IDD.DREAM_WATER_ACC_UNITS: return Units.fromWaterAccUnitsIDD(field.getIntValue(), usa);
					// Hysteresis values are returned as floats to match the Float cell class and
					// the one-decimal converter.
					case IDD.DREAM_LOG_HYST: case IDD.DREAM_SENSORS_LOG_HYST: return field.getFloatValue(); 
					default: 
						return field.getValue();
				}
			case 2: 
				return "   " + i18n.getFieldDesc(field);
			default: return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {

		// Null and unchanged values are ignored, so committing the same value publishes no change.
		// The comparison uses getValueAt, which returns the enum form that the editors also
		// produce.
		if ((value == null) ||  value.equals(getValueAt(row, col))) return;
		ImageField field = fields.get(row);

		// convert enums back to idd values
		switch (field.getIndex()) {
			case IDD.DREAM_AGITATOR_MODE: field.setValue(((AgitatorMode) value).toIDD()); break;
			case IDD.DREAM_AREA_UNITS: field.setValue(((AreaUnits) value).toIDD()); break;
			case IDD.DREAM_BOOSTER_MODE: field.setValue(((BoosterMode) value).toIDD()); break;
			case IDD.DREAM_DEFAULT_FERT_MODE: field.setValue(((FertDosageMode) value).toIDD()); break;
			case IDD.DREAM_DOSAGE_MODE: field.setValue(((ValveDosageMode) value).toIDD()); break;
			case IDD.DREAM_WATER_ACC_UNITS: field.setValue(((Units) value).toWaterAccUnitsIDD()); break;
			// The USA units toggle updates the local usa flag and the device, so labels and unit
			// conversions switch on the next repaint. This branch stores the choice through
			// device.setUsaUnits rather than field.setValue.
			case IDD.DREAM_USA_UNITS: usa = (Boolean) value; device.setUsaUnits(usa); break;
			default: field.setValue(value);	
		}

		// highlight row
		styles.get(row).setFontStyle(Font.BOLD);
		if (field.getType().equals(Boolean.class)) {
			// Recolors Boolean rows from the new stored value, using the same rule as buildStyles.
			styles.get(row).setBackground(field.getIntValue() > 0? Colors.B_GREEN2: Colors.B_GRAY1);
		}

		// Publishes the edited field; on the default topic DealersView records it as a pending
		// change.
		BusEvents.pulse(changeTopic, field);
		// A full data change, since edits such as the agitator mode or the USA units alter other
		// rows as well.
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0: return i18n.getString("common.PNAME");
			case 1: return i18n.getString("common.PVALUE");
			case 2: return i18n.getString("common.PDESC");
		}
		return null;
	}

	//----------------------------------------------------------------------------------------//
	//                                       StyleModel                                       //
	//----------------------------------------------------------------------------------------//

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		// Styles apply only to the value column.
		return (col != 1) ? null: styles.get(row);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}
	
	//----------------------------------------------------------------------------------------//
	//                                     Interfaces                                         //
	//----------------------------------------------------------------------------------------//

	public void setChangeTopic(String topic) {
		// Makes edits publish on another topic. Each edit reads the field when it is published, so
		// the change applies from the next edit on.
		this.changeTopic = topic;
	}
}
