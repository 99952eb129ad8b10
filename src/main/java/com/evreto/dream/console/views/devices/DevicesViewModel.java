/*
 * Table model for the device list. Its rows are Target objects copied from the user context, and
 * each cell combines target fields with the live Dream device looked up in DeviceRepository by the
 * target's device ID. Activating subscribes the model to the event bus and repopulates it. Target
 * topics rebuild the rows, while the DEVICES topic only makes the table re-read its cells.
 * getValueAt formats timestamps in each target's time zone and falls back to a localized UNKNOWN.
 * getCellStyleAt colours cells by device state and online status, and getColumnType splits the
 * columns between the row-header and main tables.
 */
package com.evreto.dream.console.views.devices;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SimpleState;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.client.FirewallState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.Target;
import com.evreto.server.web.models.ProjectModel;

import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * DevicesViewModel
 */
public class DevicesViewModel extends AbstractTableModel implements ConsoleModel, StyleModel, MultiTableModel
{
	private CellStyles styles;
	/**
	 * Replaced in the constructor by makeTargetStyleMap. Keys are the device type name in lower
	 * case, a dot, then online, offline or error.
	 */
	private Map<String, CellStyle> stateStyles = Maps.newHashMap();
	private DeviceRepository repo;
	private FirewallState firewall;
	/**
	 * Row list: row i is the i-th Target. populate clears and refills it.
	 */
	private List<Target> model = Lists.newArrayList();
	private Localizer i18n = Context.getBean(Localizer.class);
	/**
	 * Joda-Time pattern giving two-digit day, abbreviated month name, four-digit year, then
	 * 24-hour hours and minutes; used for every timestamp column.
	 */
	private String DTF = "dd MMM YYYY, HH:mm"; // Date-Time format
	
	public DevicesViewModel() 
	{
		styles = Context.getBean(CellStyles.class);
		repo = Context.getBean(DeviceRepository.class);
		firewall = Context.getBean(FirewallState.class);
		stateStyles = styles.makeTargetStyleMap(32);
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleModel#activate(boolean)
	 */
	@Override
	public void activate(boolean activate)
	{
		// Subscribing and then populating makes the rows current as soon as the model becomes
		// active. Deactivating only unsubscribes and keeps the last rows.
		if (activate)
		{
			AnnotationProcessor.process(this);
			populate();
		}
		else
			AnnotationProcessor.unprocess(this);
	}
	
	/* (non-Javadoc)
	 * @see com.evreto.dream.console.ConsoleModel#getObjectRow(com.evreto.commons.types.ID)
	 */
	@Override
	public int getObjectRow(ID oid)
	{
		// Resolves the id to a Target through the user context, then searches the rows linearly
		// with equals. Returns -1 when the id is unknown or its target is not among the rows.
		Target t = Context.getApplication().getUserContext().findTarget(oid);
		if (t == null)
			return -1;
		for (int i = 0; i < model.size(); i++)
			if (model.get(i).equals(t))
				return i;
		return -1;
	}
	
	/**
	 * Fetch targets
	 */
	private void populate()
	{
		// Copies the context's targets into the row list, so later context changes show only after
		// the next populate; the data-change event makes the table re-read every row.
		this.model.clear();
		this.model.addAll(Context.getUserContext().getAllTargets());
		fireTableDataChanged();
	}

	/**
	 * EVENT Handler for local updates
	 * 
	 * @param topic
	 * @param o
	 */
	@Override
	@EventTopicSubscriber(topic = "DEVICES")
	public void handleStateUpdate(String topic, Object o)
	{
		// Rows are kept as they are; firing a data change makes the table re-read every cell and
		// so pick up new device state from the repository.
		fireTableDataChanged();
	}
	
	/**
	 * Any topic matching this pattern rebuilds the whole row list, since these topics can change
	 * which targets exist or belong to the user.
	 */
	@EventTopicPatternSubscriber(topicPattern = "ADD_TARGET|REMOVE_TARGET|TARGET_CONNECTION|TARGET_UPDATE|CHANGE_CONTEXT_PROJECTS")
	public void handleTargetUpdate(String topic, Object o)
	{
		populate();
	}
	
	/**
	 * @param row
	 * @return device at row in UI model
	 */
	public Dream getDeviceAt(int row)
	{
		// Returns null for rows out of range, including -1, for a null entry, and when the
		// repository has no device for the target's device ID. Callers must handle null.
		if (row < 0 || row >= model.size())
			return null;
		Target t = model.get(row);
		if (t != null)
			return (Dream) repo.getDevice(t.getDeviceID());
		return null;
	}
	
	/**
	 * @param topic
	 * @param id
	 */
	@Override
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id)
	{
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() { return Columns.values().length - 1; } // get rid of UNKNOWN value
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int col) 
	{
		// Column 0 (ONLINE) has an empty header and column 1 uses a shared key. Every other column
		// uses its constant's name; for example, column 2 reads DevicesViewModel.SERIAL.
		switch (col)
		{
			case 0:
				return "";
			case 1:
				return i18n.getString("common.TYPE");
			default:
				return i18n.getString("DevicesViewModel." + Columns.toColumns(col).name());
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() 
	{
		return model.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) 
	{
		// The device may be null and is checked per column, but the target is read directly, so
		// the row must be in range.
		Dream device = getDeviceAt(row);
		Target  target = model.get(row);
		// Every timestamp in the row is shown in the target's own time zone.
		DateTimeZone dtz = DateTimeZone.forTimeZone(target.getTimeZone());
        // ONLINE and any unlisted column reach default and return null; ONLINE shows through its
        // cell style only.
        switch (Columns.toColumns(col))
        {
        	case TYPE:
        		// Shows the subtype's name unless the subtype is unknown, in which case the device
        		// type is returned.
        		return target.getDeviceSubtype().isUnknown() ? target.getDeviceType() : target.getDeviceSubtype().toName();
        	case SERIAL:
        		return target.getSerial();
        	case NAME:
        		return target.getName();
        	case AFFILIATE:
        	{
        		// Both project columns return an empty string when the target's project is not in
        		// the user context.
        		ProjectModel pm = Context.getUserContext().getProject(target.getProject());
        		if (pm != null)
        			return pm.getAffiliate();
        		return "";
        	}
        	case PROJECT:
        	{
        		ProjectModel pm = Context.getUserContext().getProject(target.getProject());
        		if (pm != null)
        			return Context.getUserContext().getProject(target.getProject()).getName();
        		return "";
        	}
        	case FIRMW_VER:
        		return device != null ? device.getFirmwareVersion() : i18n.getState(SimpleState.UNKNOWN);
        	case IMAGE_VER: 
        	{
        		// The image version is taken as epoch milliseconds; 0, or a missing device, shows
        		// the localized UNKNOWN.
        		long time = device != null ? device.getImageVersion() : 0L;
        		if (time == 0L)
        			return i18n.getState(SimpleState.UNKNOWN);
	        	DateTime dt = new DateTime(time, dtz);
	        	return DateTimeFormat.forPattern(DTF).print(dt);
        	}
        	case RESET_TIME:
        	{
        		// A reset time of 0 counts as not reported and shows UNKNOWN.
        		if (device != null && device.getLastResetTime() != 0L)
        		{
			        DateTime dt = new DateTime(device.getLastResetTime(), dtz);
	        		return DateTimeFormat.forPattern(DTF).print(dt);
        		}
	        	return i18n.getState(SimpleState.UNKNOWN);
        	}
        	case CURR_TIME:
        	{
        		// The device clock is shown only while the device is online.
        		if (device != null && device.isOnline())
        		{
		        	DateTime dt = new DateTime(device.getCurrentTime(), dtz);
			        return DateTimeFormat.forPattern(DTF).print(dt);
        		}
        		return i18n.getState(SimpleState.UNKNOWN);
        	}
        	case BATTERY:
        		// Returned as a Float when online so the cell holds a number, otherwise as the
        		// localized UNKNOWN text.
        		return device != null && device.isOnline() ? Float.valueOf(device.getBatteryVoltage()) : i18n.getState(SimpleState.UNKNOWN);
        	case AC:
        		// Each state column passes the device's state, or UNKNOWN when there is no device,
        		// through the localizer.
        		return i18n.getState(device != null ? device.getAcState() : SimpleState.UNKNOWN);
        	case IRRIGATION:
        		return i18n.getState(device != null ? device.getIrrigationState() : SimpleState.UNKNOWN);
        	case FLUSHING:
        		return i18n.getState(device != null ? device.getFlushingState() : SimpleState.UNKNOWN);
        	case HW:
        		return i18n.getState(device != null ? device.getHardwareState() : SimpleState.UNKNOWN);
        	case COMM:
        		return i18n.getState(device != null ? device.getCommState() : SimpleState.UNKNOWN);
        	case CONNECT_TIME:
        	{
        		// Connection times come from the target, so they show even when the repository has
        		// no device.
        		long time = target.getLastConnectionTime();
        		if (time == 0L)
        			return i18n.getState(SimpleState.UNKNOWN);
	        	DateTime dt = new DateTime(time, dtz);
        		return DateTimeFormat.forPattern(DTF).print(dt);
        	}
        	case DISCONNECT_TIME:
        	{
        		long time = target.getLastDisconnectionTime(); 
        		if (time == 0L)
        			return i18n.getState(SimpleState.UNKNOWN);
	        	DateTime dt = new DateTime(time, dtz);
        		return DateTimeFormat.forPattern(DTF).print(dt);
        	}
        	default:
        			return null;
        }
	}

	@Override
	public boolean isCellStyleOn() 
	{
		return true;
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) 
	{
		// Precedence: a missing device gives the failed style in every column but 0; an offline
		// device gives the read-only style in every column but 0; only then is the cell coloured
		// by state.
		Dream device = getDeviceAt(row);
		if (device == null && col > 0) // invalid or unknown device, show error signature
			return styles.getFailedStyle();
		else if (device == null && col == 0)
		{
			Target  target = model.get(row);
			if (target == null)
				return null;
			// For example, a type whose name() is FOO gives the key foo.error. A key missing from
			// the map yields null.
			String key = String.format("%s.error", target.getDeviceType().name().toLowerCase());
			return stateStyles.get(key);
		}
		else if (!device.isOnline() && col > 0) // show offline-device signature
			return styles.getReadOnlyStyle();
		
		// color cell by state
		switch (Columns.toColumns(col))
		{
			// Reached only for online devices, or column 0 of an offline one, so the state colours
			// below show only while the device is online.
			case BATTERY:
				return styles.getStyle(device.getBatteryState());
			case AC:
				return styles.getStyle(device.getAcState());
			case IRRIGATION:
				return styles.getStyle(device.getIrrigationState());
			case FLUSHING:
				return styles.getStyle(device.getFlushingState());
			case HW:
				return styles.getStyle(device.getHardwareState());
			case COMM:
				return styles.getStyle(device.getCommState());
			case ONLINE:
			{
				boolean online = device.isOnline();
				// The firewall is asked only for offline devices. Online gives type.online,
				// offline and blocked gives type.error, and offline otherwise gives type.offline.
				boolean blocked = !online && firewall.isBlocked(device.getId());
				String key = String.format("%s.%s", device.getType().name().toLowerCase(), 
								  		   device.isOnline() ? "online" : blocked ? "error" : "offline");
				return stateStyles.get(key);
			}
			default:
			{
				// Text and time columns of an online device use the default style.
				return styles.getDefaultStyle();
			}
		}
	}

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.grid.MultiTableModel#getColumnType(int)
	 */
	@Override
	public int getColumnType(int col) {
		// Returns 1 for columns 0 to 4 and 0 for the rest. Under JIDE's MultiTableModel these mark
		// header and regular columns, so ONLINE through AFFILIATE sit in the row-header table and
		// PROJECT onward in the main table.
		return col > 4 ? 0 : 1;
	}

	/* (non-Javadoc)
	 * @see com.jidesoft.grid.MultiTableModel#getTableIndex(int)
	 */
	@Override
	public int getTableIndex(int col) {
		// All columns belong to table index 0.
		return 0;
	}
}
