/*
 * Table model for the alarm log that keeps two lists of system events: every event it has
 * accepted, and the subset whose device is among the user's selectable targets, which is the only
 * list the table shows. Events arrive in bulk through setData or one at a time through the
 * "SYSEVENTS" topic subscriber. The subscriber humanizes each event with the default locale, drops
 * events from devices outside all of the user's targets, and prepends the rest. Cell styles are
 * built once in the constructor, and the target lists are read from the user context at
 * construction and again on every setData.
 */
package com.evreto.dream.console.views.alarmlog;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.context.UserContext;
import com.evreto.dream.console.models.FilterableModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.SystemEventsFactory;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.SystemEvents;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class EventsModel extends AbstractTableModel implements StyleModel,
		FilterableModel {

	/**
	 * Holds every accepted event, including those outside the context targets; every row index
	 * refers to filteredEvents, never to this list.
	 */
	private List<SystemEvent> events = Lists.newArrayList();
	private List<SystemEvent> filteredEvents = Lists.newArrayList();
	private CellStyle infoText;
	private CellStyle infoIcon;
	private CellStyle errorText;
	private CellStyle errorIcon;
	private CellStyle msgInfo;
	private CellStyle msgError;

	/**
	 * myTargets decides which live events are kept at all, and contextTargets decides which kept
	 * events are shown; setupContext refreshes both.
	 */
	private List<ID> myTargets;
	private List<ID> contextTargets;

	private Localizer i18n = Context.getLocalizer();

	private SystemEventsFactory factory = Context
			.getBean(SystemEventsFactory.class);

	private UserContext uc;

	public EventsModel() {
		setupContext();
		Images images = Context.getImages();
		CellStyles styles = Context.getBean(CellStyles.class);
		infoIcon = styles.cloneStyle(styles.getDefaultStyle());
		infoIcon.setIcon(images.getIconFor(SystemEventSeverity.INFO));
		errorIcon = styles.cloneStyle(styles.getDefaultStyle());
		errorIcon.setIcon(images.getIconFor(SystemEventSeverity.ERROR));
		errorIcon.setBackground(Colors.B_PINK1);

		// infoText is the default style object itself, while each of the other styles starts as a
		// cloneStyle copy before it is changed.
		infoText = styles.getDefaultStyle();
		errorText = styles.cloneStyle(infoText);
		errorText.setBackground(Colors.B_PINK1);
		msgError = styles.cloneStyle(errorText);
		msgError.setHorizontalAlignment(SwingConstants.LEFT);
		msgInfo = styles.cloneStyle(infoText);
		msgInfo.setHorizontalAlignment(SwingConstants.LEFT);

		// Registers handleSystemEvent with the event bus; the targets and factory it reads are
		// already set by this point.
		AnnotationProcessor.process(this);
	}
	
	private void setupContext(){
		uc = Context.getApplication().getUserContext();
		contextTargets = uc.getSelectableTargetsIds();
		myTargets = uc.getAllTargetsIds();
	}

	@EventTopicSubscriber(topic = "SYSEVENTS")
	public void handleSystemEvent(String topic, Object o) {
		if (o instanceof SystemEvents) {
			SystemEvents incoming = (SystemEvents) o;
			// Batches are checked with the raw getDeviceID, while single events and the filter
			// first pass the ID through IDUtils.makeDeviceID.
			if(!myTargets.contains(incoming.getDeviceID()))
				return;
			for (SystemEvent se : incoming.getEvents()) {
				SystemEvent humanized = factory.humanize(se, Locale.getDefault());
				// Events equal to one already held are skipped for batches; single events below
				// are added without this check.
				if (!events.contains(humanized)) {
					events.add(0, humanized);
					add2FilteredList(humanized);
				}
			}
			// One notification covers the whole batch.
			fireTableDataChanged();
		}
		if(o instanceof SystemEvent){
			SystemEvent incoming = (SystemEvent)o;
			SystemEvent humanized = factory.humanize(incoming, Locale.getDefault());
			if(!myTargets.contains(IDUtils.makeDeviceID(humanized.getDeviceID())))
				return;
			events.add(0, humanized);
			add2FilteredList(humanized);
			fireTableDataChanged();
		}
	}
	
	public void clear(){
		events.clear();
		filteredEvents.clear();
		fireTableDataChanged();
	}
	
	/**
	 * A null list leaves the model empty; targets are re-read so a changed user or context shapes
	 * the rebuilt filtered list.
	 */
	public void setData(List<SystemEvent> data){
		clear();
		if(data != null)
			events.addAll(data);
		setupContext();
		buildFilterList();
		fireTableStructureChanged();
	}
	
	private void buildFilterList(){
		filteredEvents.clear();
		for(SystemEvent e : events){
			add2FilteredList(e);
		}
	}
	
	/**
	 * Prepends, so buildFilterList reverses the order: events [A, B, C] give filteredEvents [C, B,
	 * A].
	 */
	private void add2FilteredList(SystemEvent e){
		if(contextTargets.contains(IDUtils.makeDeviceID(e.getDeviceID())))
			filteredEvents.add(0, e);
	}

	@Override
	public int getColumnCount() {
		// Matches cases 0 to 6 in getValueAt, getColumnName and getCellStyleAt.
		return 7;
	}

	@Override
	public int getRowCount() {
		if (filteredEvents == null)
			return 0;
		return filteredEvents.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows past the end yield an empty string instead of an index exception.
		if (row >= getRowCount())
			return "";

		SystemEvent event = filteredEvents.get(row);

		switch (col) {
		case 0:
			// Zero-pads the type's toIDD value to two digits, so 7 shows as "07".
			return String.format("%02d", event.getType().toIDD());
		case 1:
			// Returns the event object itself; getColumnClass reports SystemEvent for this column.
			return event;
		case 2:
			return Helper.systemEvent2Target(event);
		case 3:
			return i18n.denum(event.getFacility());
		case 4:
			return event.getContext();
		case 5:
			return event.getSubcontext();
		case 6:
			// Prefixes the message with five spaces.
			return "     " + event.getMessage();
		}

		return "";
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return "#";
		case 1:
			return i18n.getString("EventLogView.th.2");
		case 2:
			return i18n.getString("common.TARGET");
		case 3:
			return i18n.getString("EventLogView.th.3");
		case 4:
			return i18n.getString("EventLogView.th.4");
		case 5:
			return i18n.getString("EventLogView.th.5");
		case 6:
			return i18n.getString("EventLogView.th.6");
		}
		return "";
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {

		if (row >= getRowCount())
			return infoText;

		SystemEvent event = filteredEvents.get(row);

		// Error events get the pink variants in every column; column 0 also carries the severity
		// icon and column 6 is left-aligned.
		switch (col) {
		case 0:
			return event.isError() ? errorIcon : infoIcon;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return event.isError() ? errorText : infoText;
		case 6:
			return event.isError() ? msgError : msgInfo;
		}

		return null;
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	@Override
	public Collection<Integer> getFiltrerableColumns() {
		// Columns 0 and 1 are left out of auto-filtering.
		return Lists.newArrayList(2, 3, 4, 5, 6);
	}
	
	public Class<?> getColumnClass(int columnIndex) {
	    if (columnIndex == 1)
	        return SystemEvent.class;
		else
	        return super.getColumnClass(columnIndex);
	}

}
