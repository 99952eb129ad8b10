/*
 * Shows one editable row of evaporation values from the current Dream device, one column per
 * value, headed by dates counting back one day per column. Activation and the CHANGE_TARGET and
 * IMAGE_RELOADED events all go through setTarget, which rebuilds the headers and the style table
 * and signals a structure change. An edit sets the FieldNotifier topic, writes straight to the
 * device, then bolds the edited cell. getMaximum scans the current values for the largest one.
 */
package com.evreto.dream.console.views.plan.evapo;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;

import hirondelle.date4j.DateTime;

import java.awt.Font;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class EvaporationModel extends DefaultSpanTableModel implements ConsoleModel,
		ContextSensitiveTableModel, StyleModel
{
	/**
	 * Null when the target has no device; the table then has zero columns, so no cell values are
	 * requested.
	 */
	private Dream						device;

	private Table<CellStyle>	styles		= new Table<CellStyle>();

	/**
	 * The column count comes from this list, so setTarget gives it one entry per evaporation
	 * value.
	 */
	private List<String>		columnNames	= Lists.newArrayList();

	private boolean						readOnly	= Context.isReadOnly();

	@Override
	public void activate(boolean activate)
	{
		if (activate)
		{
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		}
		else AnnotationProcessor.unprocess(this);
	}

	@Override
	public int getObjectRow(ID oid)
	{
		// The table has no per-object rows, so no id is ever found.
		return -1;
	}

	@Override
	@EventTopicSubscriber(topic = "PLAN_EVAPO")
	public void handleStateUpdate(String topic, Object o)
	{
		fireTableDataChanged();
	}

	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id)
	{
		setTarget(id);
	}

	// ===== READ/WRITE ==========================================================

	public void setTarget(ID deviceID)
	{
		// Access mode is refreshed on each target change, not only at construction.
		readOnly = Context.isReadOnly();
		columnNames.clear();
		
		// get device
		device = Context.getDevice(deviceID);
		if (device == null)
		{
			// With columnNames cleared, the structure change leaves a zero-column table.
			fireTableStructureChanged();
			return;
		}

		// Update column names
		DateTime dt = DateTime.now(TimeZone.getDefault());
		List<Float> values = device.getEvaporation();
		for (int i = 0; i < values.size(); i++)
		{
			// The date steps back before formatting, so column 0 is yesterday, column 1 the day
			// before, and column i is i+1 days ago.
			dt = dt.plusDays(-1);
			columnNames.add(dt.format("DD MMM", Locale.getDefault()));
		}
		// Built after the names are filled, because getColumnCount reads their count; the row
		// count is always 1.
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(),
				getColumnCount());
		fireTableStructureChanged();
		// Sent after the structure change, so listeners see the new columns.
		BusEvents.pulse(Topics.EVAPO_CHANGED);
	}

	// ===== TABLE PROPERTIES ====================================================

	@Override
	public int getColumnCount()
	{
		if (columnNames == null) return 0;
		return columnNames.size();
	}

	public Class<?> getCellClassAt(int row, int col)
	{
		return Float.class;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col)
	{
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col)
	{
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return !readOnly;
	}

	@Override
	public String getColumnName(int col)
	{
		return columnNames.get(col);
	}

	@Override
	public int getRowCount()
	{
		return 1;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		// The column indexes the evaporation list directly; the row is ignored since there is only
		// one.
		return device.getEvaporation().get(col);
	}

	@Override
	public void setValueAt(Object o, int row, int col)
	{
		// A null value, such as a cleared cell, changes nothing.
		if (o == null) { return; }
		FieldNotifier.setTopic(Topics.EVAPO_CHANGED.name());
		device.setEvaporation(col, (Float) o);
		// The bold style marks the edited cell until the next setTarget rebuilds the styles.
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col)
	{
		return styles.get(row, col);
	}

	@Override
	public boolean isCellStyleOn()
	{
		return true;
	}

	// ========== PUBLIC ==========

	public List<String> getColumnNames()
	{
		return columnNames;
	}

	public float getMaximum()
	{
		if (device == null) { return 0f; }
		// Starts at 0, so an empty list or all-negative values return 0.
		float max = 0;
		for (Float value : device.getEvaporation())
		{
			if (value > max) max = value;
		}
		return max;
	}
}
