/*
 * Presents the rain settings of one weather station as a fixed three-column sheet, with a label, a
 * value and a description on each of eight rows. activate subscribes the event handlers and loads
 * the current target through setTarget, which fetches the station and device, rebuilds the
 * value-column styles and refreshes the table. Edits in the value column are written straight to
 * the station object after the rain/frost change topic is selected, and the edited cell is then
 * bolded. Device state updates only repaint the table.
 */
package com.evreto.dream.console.views.plan.rainfrost;

import com.google.common.collect.Sets;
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
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.IDConverter;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Font;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class RainModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel {

	/**
	 * Only column 1 gets entries, one per row, filled by setTarget; setValueAt bolds the entry of
	 * the edited cell.
	 */
	private Table<CellStyle>		styles = new Table<CellStyle>();
	private Davis					station;
	private Dream					device;
	private EditorContext			idsEditor  = new EditorContext("Ids");
	/**
	 * Cached here and refreshed on each setTarget, which also reads it when picking the read-only
	 * or default style for each row.
	 */
	private boolean					readOnly = Context.isReadOnly();
	private	Localizer				i18n = Context.getBean(Localizer.class);
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		} else
			AnnotationProcessor.unprocess(this);
	}

	/**
	 * The rows are fixed settings, not image objects, so no object ID maps to a row.
	 */
	@Override
	public int getObjectRow(ID oid) {
		return -1;
	}
	
	/*
	 * handle target changing
	 */
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	@Override
	public void handleTargetSelection(String topic, ID deviceID) {
		
	}

	/*
	 * handle data change
	 */
	@EventTopicSubscriber(topic="DEVICE_FIELDS_MODEL")
	@Override
	public void handleStateUpdate(String topic, Object data) {
		// Only repaints; styles and the station reference stay as setTarget loaded them.
		fireTableDataChanged();
	}

	public void setTarget(ID deviceID) {
		readOnly = Context.isReadOnly();
		
		// Styles are rebuilt from scratch because editability, and so the chosen style, depends on
		// the new station and the refreshed read-only flag.
		styles.clear();
		
		// station must be set before the loop below: getRowCount returns 0 while it is null, so
		// with no station no styles are created.
		station = Context.getImageHelper().getDavis(deviceID);
		device  = Context.getDevice(deviceID);
		CellStyles cs  = Context.getBean(CellStyles.class);
		for (int row = 0; row < getRowCount(); row++) {
			CellStyle style = !isCellEditable(row, 1) ? cs.getReadOnlyStyle() : cs.getDefaultStyle();
			// Each row stores the result of cloneStyle rather than the base style itself, since
			// setValueAt later changes the font of the stored entry.
			styles.put(row, 1, cs.cloneStyle(style));
		}

		fireTableDataChanged();
	}
	
	/**
	 * Value classes match the casts in setValueAt: row 0 holds a Float, rows 1 and 2 a Long, and
	 * rows 6 and 7 are picked from ID lists. Other rows, and the label and description columns,
	 * get no class.
	 */
	@Override
	public Class<?> getCellClassAt(int row, int col) {
		if (col != 1) return null;
		
		switch(row) {
			case 0: return Float.class;
			case 1: return Long.class;
			case 2: return Long.class;
			case 6:
			case 7: return ID[].class; 
			default: return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		// Rows 6 and 7 get a new ConverterContext on each call, carrying the current candidate IDs
		// from getPossibleValues; this check does not look at the column.
		if (row == 6 || row == 7)
			return new ConverterContext("display", getPossibleValues(row, col));
		
		// Row 3 of the value column uses the ID name converter context.
		if (col == 1 && row == 3)
			return IDConverter.CTX_NAME;
		
		return null;
	}
	
	/**
	 * Builds the choice lists for the contact and sensor rows from the device image, sorted by the
	 * TreeSet. Both lists also hold the ID made of the device ID with zeros for its other two
	 * parts. Needs device to be set, which setTarget does before any rows exist.
	 */
	private Object[] getPossibleValues(int row, int col) {
		if (row == 6) {
			Set<ID> ids = Sets.newTreeSet();
			ids.add(new ID(device.getDeviceID(), 0, 0));
			ids.addAll(device.getImage().getObjectIDs(ObjectType.CONTACT));
			return ids.toArray(new ID[ids.size()]);
		}
		
		if (row == 7) {
			Set<Sensor> sensors = device.getImage().getObjects(Sensor.class);
			Set<ID> ids = Sets.newTreeSet();
			ids.add(new ID(device.getDeviceID(), 0, 0));
			for (Sensor sensor : sensors) {
				SensorType type = sensor.getType();
				// Only rain-related sensors are offered: precipitation, rain rate and daily rain.
				if (type == SensorType.PRECIPITATION || type == SensorType.RAIN_RATE || type == SensorType.DAILY_RAIN)
					ids.add(sensor.getId());
			}
			
			return ids.toArray(new ID[ids.size()]);
		}

		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		// Both ID-list rows share one editor context.
		return (row == 6 || row == 7) ? idsEditor : null;
	}
	
	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getRowCount() {
		// With no station the table has no rows; otherwise it always has eight.
		return station == null ? 0 : 8;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the value column is editable, and only with a station loaded outside read-only
		// mode.
		if (readOnly || station == null || col != 1)
			return false;
		
		// The rain contact can be chosen only when isDavis is false.
		if (row == 6)
			return !station.isDavis();
		
		// Rows 0 to 2 and the sensor row 7 are editable; rows 3 to 5 are display-only.
		return row < 3 || row == 7;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (station == null) return null;
		
		switch (col) {
		case 0: {
			switch (row) {
			// Labels are indented by two spaces; most come from IDD field names, while rows 4 and
			// 5 use plain resource keys.
			case 0: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_LIMIT);
			case 1: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_DELAY);
			case 2: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_DELAY_LEFT);
			case 3: return "  " + i18n.getFieldName(IDD.CONTAINER_DEVICE,   IDD.DREAM_ALARM_RAIN_DELAY);
			case 4: return "  " + i18n.getString("RainModel.th.04");
			case 5: return "  " + i18n.getString("RainModel.th.05");
			case 6: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_CONTACT);
			case 7: return "  " + i18n.getFieldName(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_SENSOR);
			}
			break;
		}
		case 1: {
			switch (row) {
			case 0: return station.getRainLimit();
			case 1: return station.getRainDelay();
			case 2: return station.getRainDelayLeft();
			// Shows ON for any positive field value, such as 1 or 3, and OFF for 0 or below.
			case 3: return device.getField(IDD.DREAM_ALARM_RAIN_DELAY).getIntValue() > 0 ? "ON" : "OFF";
			case 4: return station.getMeasuredDailyRain();
			case 5: return station.getTotalRainDelayDays();
			case 6: {
				Contact contact = station.getRainContact();
				// An unassigned contact or sensor shows as an empty string rather than null.
				return contact != null ? contact.getId() : ""; 
			}
			case 7: {
				Sensor sensor = station.getRainSensor();
				return sensor != null ? sensor.getId() : ""; 
			}
			}
			break;
		}
		case 2: {
			switch (row) {
			case 0: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_LIMIT);
			case 1: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_DELAY);
			case 2: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_DELAY_LEFT);
			case 3: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DEVICE,   IDD.DREAM_ALARM_RAIN_DELAY);
			case 4: return "  " + i18n.getString("RainModel.th.24");
			case 5: return "  " + i18n.getString("RainModel.th.25");
			case 6: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_CONTACT);
			case 7: return "  " + i18n.getFieldDesc(IDD.CONTAINER_DAVIS,  IDD.WEATHER_RAIN_SENSOR);
			}
			break;
		}			
		
		}
		
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (station == null)  return;
		// Skips null and any value equal to what getValueAt shows, so committing the same value
		// again neither notifies nor bolds the cell.
		if (value == null || value.equals(getValueAt(row, col)))  return;
			
		// Selects the notification topic before the station setters run.
		FieldNotifier.setTopic(Topics.RAINFROST_CHANGED.name());
		switch(row) {
		// Casts follow getCellClassAt: Float for row 0, Long for rows 1 and 2, ID for rows 6 and
		// 7.
		case 0: station.setRainLimit((Float) value);  break;
		case 1: station.setRainDelay((Long) value); break;
		case 2: station.setRainDelayLeft((Long) value); break;
		case 6: {
			ID id = (ID) value;
			// The chosen ID is resolved back to the object held in the device image before it is
			// assigned.
			Contact contact = (Contact) device.getImage().getObject(id);
			station.setRainContact(contact);
			break;
		}
		case 7: {
			ID id = (ID) value;
			Sensor sensor = (Sensor) device.getImage().getObject(id);
			station.setRainSensor(sensor);
			break;
		}
		// Rows 3 to 5 are not editable and return here without bolding or a refresh.
		default: return;
		}
	
		// The entry exists because setTarget created one for every row of column 1, and only
		// column 1 is editable.
		styles.get(row, col).setFontStyle(Font.BOLD);
		
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		switch(col) {
			case 0: return i18n.getString("common.PNAME");
			case 1: return i18n.getString("common.PVALUE");
			case 2: return i18n.getString("common.PDESC");
			default: return null;
		}
	}
	
	@Override
	public CellStyle getCellStyleAt(int row, int column) {
		// Column 1 entries come from setTarget; no entries are stored for the other columns.
		return styles.get(row, column);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}
}
