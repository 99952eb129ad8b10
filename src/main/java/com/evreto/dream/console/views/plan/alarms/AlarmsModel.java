/*
 * Presents the alarm outputs of the current target's device image as a four-column table: ID
 * index, name, mode and causes. It keeps one CellStyle per cell so that edited cells can be shown
 * in bold. setTarget refills the row list from the image and rebuilds the styles, and
 * activate(true) registers the bus subscribers before reloading. setValueAt and clear set
 * FieldNotifier's topic to AOUT_CHANGED before they change an alarm, and AlarmsView listens on
 * that topic.
 */
package com.evreto.dream.console.views.plan.alarms;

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
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.types.AlarmMode;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AlarmsModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel {
	
	/**
	 * Row i of the table is element i of this list; setTarget clears it and refills it from the
	 * device image.
	 */
	private List<AlarmOutput> model = Lists.newArrayList();
	private DeviceImage image;
	private Table<CellStyle> styles = new Table<CellStyle>();
	/**
	 * Read once at construction and again on each successful setTarget; isCellEditable uses it to
	 * block all editing.
	 */
	private boolean readOnly = Context.isReadOnly();
	
	private Localizer i18n = Context.getBean(Localizer.class); 

	/**
	 * On activation it subscribes the annotated handlers and then loads the current target, so a
	 * fresh model is populated at once; deactivation only unsubscribes.
	 */
	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		}
		else 
			AnnotationProcessor.unprocess(this);
	}
	
	/**
	 * Linear scan by ID; returns -1 when no alarm matches.
	 */
	@Override
	public int getObjectRow(ID oid) {
		for (int i = 0; i < model.size(); ++i) {
			if (model.get(i).getId().equals(oid))
				return i;
		}
		return -1;
	}
	
	/**
	 * Builds a new style table sized to the current row and column counts, so it must run after
	 * the list is filled; the causes column (3) is then left-aligned.
	 */
	public void resetStyles() {
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
		for (int row = 0; row < getRowCount(); ++row)
			styles.get(row, 3).setHorizontalAlignment(SwingConstants.LEFT);		
	}
	
	/**
	 * Bolds the causes cell of the row; the row must lie inside the style table built by
	 * resetStyles.
	 */
	public void causeChanged(int row) {
		styles.get(row, 3).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}
	
	/**
	 * Out-of-range rows, such as the -1 returned by rowAtPoint below the last row, give null
	 * rather than an exception.
	 */
	public AlarmOutput getAlarm(int row) {
		if (row >= 0 && row < model.size())
			return model.get(row);
		return null;
	}
	
	/**
	 * A row of -1 resets every alarm; an unknown row returns without refreshing the table.
	 */
	public void clear(int row) {
		FieldNotifier.setTopic(Topics.AOUT_CHANGED.name());
		if (row == -1) {
			for (AlarmOutput alarm : model)
				alarm.reset();
		} else {
			AlarmOutput alarm = getAlarm(row);
			if (alarm == null)
				return;
			alarm.reset();
		}
		
		fireTableDataChanged();
	}
	
	@Override
	@EventTopicSubscriber(topic = "PLAN_ALARMS")
	public void handleStateUpdate(String topic, Object systemState) {
		// Prints the payload and repaints; the payload itself is not stored.
		System.out.println(systemState);
		fireTableDataChanged();
	}
	
	@Override
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID deviceID) {
		setTarget(Context.getCurrentTarget());
	}
	
	/**
	 * The list is emptied first, so a missing image leaves an empty table; in that case styles and
	 * readOnly keep their previous values.
	 */
	public void setTarget(ID deviceID) {
		model.clear();
		image = Context.getImage(deviceID);
		// Without an image the list stays empty.
		if (image == null) {
			fireTableDataChanged();
			return;
		}
		// readOnly is refreshed here, then styles are rebuilt for the new row count before the
		// table is told to redraw.
		model.addAll(image.getObjects(AlarmOutput.class));
		readOnly = Context.isReadOnly();
		resetStyles();
		fireTableDataChanged();
	}
	
	public ID getTarget() {
		if (image != null)
			return image.getDevice().getId();
		return null;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return model.size();
	}
	
	/**
	 * Column 0 returns null, and the caller then falls back to its default cell class.
	 */
	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 1:
			return String.class;
		case 2:
			return Object[].class;
		case 3:
			return List.class;
		default:
			return null;
		}
	}
	
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		// Only the mode column gets an enum converter over all AlarmMode values.
		return (col == 2 ? new ConverterContext("EnumConverter", AlarmMode.values()) : null);
	}
	
	public EditorContext getEditorContextAt(int row, int col) {
		return (col == 2 ? EnumsEditorContext.CONTEXT : null);
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the name (1) and mode (2) columns are editable, and only when the model is not
		// read-only.
		return (!readOnly && col > 0 && col < 3);
	}

	@Override
	public Object getValueAt(int row, int col) {
		AlarmOutput alarm = model.get(row);

		switch (col) {
		case 0:
			return alarm.getId().getIddIndex();
		case 1:
			return alarm.getName();
		case 2:
			return alarm.getMode();
		case 3:
			// The four leading spaces indent the causes text in its left-aligned cell.
			return "    " + Helper.alarm2causes(alarm);
			
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object val, int row, int col) {
		// A null or unchanged value returns early, so the cell is not bolded and the notifier
		// topic is not set.
		if (val == null || val.equals(getValueAt(row, col)))
			return;
		
		AlarmOutput alarm = model.get(row);
		FieldNotifier.setTopic(Topics.AOUT_CHANGED.name());
		switch (col) {
		case 1:
			alarm.setName((String) val);
			break;
		case 2:
			alarm.setMode((AlarmMode) val);
			break;
		// Other columns are not editable and return before any cell is styled.
		default:
			return;
		}
		
		// Bolding the edited cell marks it as an unsaved change until resetStyles runs.
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return i18n.getString("common.ID");
		case 1:
			return i18n.getString("common.NAME");
		case 2:
			return i18n.getFieldName(IDD.CONTAINER_AOUT, IDD.AOUT_MODE);
		case 3:
			return i18n.getString("AlarmsView.th.3");
		default:
			return null;
		}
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
