/*
 * Edits which alarm types the user subscribes to, as a two-column table with a checkbox and the
 * localized alarm name. setTarget rebuilds the rows from the current device's alarm types, and
 * each row starts subscribed unless its ID is in the ignore list read from client preferences.
 * Checkbox edits and subscribeAll change the flags and mark the model dirty. save writes the IDs
 * of every unsubscribed row back as the new ignore list.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

public class AlarmsSubscriptionModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel
{
	/**
	 * subscribeAll and setValueAt set this flag, and isDirty reports it.
	 */
	private boolean dirty;
	private List<Subsctiption> model;
	private CellStyle style1;
	private CellStyle style2;
	private CellStyle style3;
	private Localizer i18n = Context.getLocalizer();
	/**
	 * Read once when the model is created. Each Subsctiption uses it to set its starting flag.
	 */
	private Collection<Integer> ignoreList = ClientPrefs.getIntegers(ClientPrefs.ALARM_IGNORE_LIST);

	
	public AlarmsSubscriptionModel()
	{
		model = Lists.newArrayList();
		CellStyles styles = Context.getBean(CellStyles.class);
		// style1 is the shared default, used unchanged for the checkbox column. style2 left-aligns
		// the text, and style3 adds bold blue for subscribed rows.
		style1 = styles.getDefaultStyle();
		style2 = styles.cloneStyle(style1);
		style2.setHorizontalAlignment(SwingConstants.LEFT);
		style3 = styles.cloneStyle(style2);
		style3.setForeground(Color.BLUE);
		style3.setFontStyle(Font.BOLD);
	}
	
	public void setTarget(ID did)
	{
		model.clear();
		for (AlarmType atype : Context.getDevice().getAlarmTypes())
		{
			model.add(new Subsctiption(atype));
		}
	}

	public void subscribeAll(boolean subs)
	{
		for (Subsctiption alarm : model)
			alarm.subscribed = subs;
		dirty = true;
		fireTableDataChanged();
	}
	
	public void save()
	{
		// The set is built from scratch, so the stored list ends up holding exactly the IDs of the
		// unsubscribed rows.
		Set<Integer> ignoreList = Sets.newHashSet();
		for (Subsctiption alarm : model)
		{
			if (!alarm.subscribed)
				ignoreList.add(alarm.index);
		}
		ClientPrefs.putIntegers(ClientPrefs.ALARM_IGNORE_LIST, ignoreList);
	}
	
	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public int getRowCount()
	{
		if (model == null)
			return 0;
		return model.size();
	}

	@Override
	public Class<?> getCellClassAt(int row, int col)
	{
		return col == 0 ? Boolean.class : String.class;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col)
	{
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col)
	{
		// Only column 0 gets the checkbox editor context, which matches isCellEditable.
		return col == 0 ? BooleanCheckBoxCellEditor.CONTEXT : null;
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return col == 0;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		Subsctiption alarm = model.get(row);
		switch (col)
		{
			case 0: return alarm.subscribed;
			// The leading spaces move the name away from the checkbox.
			case 1: return "   " + alarm.text;
			default: return null;
		}
	}

	@Override
	public void setValueAt(Object o, int row, int col)
	{
		Subsctiption alarm = model.get(row);
		// Only column 0 is editable, so the value that arrives here is the checkbox Boolean.
		alarm.subscribed = (Boolean)o;
		this.dirty = true;
		this.fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col)
	{
		switch(col)
		{
			case 0: return "";
			case 1: return "System events";
			default: return null;
		}
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col)
	{
		if (col == 0)
			return style1;
		Subsctiption alarm = model.get(row);
		// A subscribed row shows its name in bold blue, and an unsubscribed row in plain
		// left-aligned text.
		return (alarm.subscribed ? style3 : style2);
	}
	
	@Override
	public boolean isCellStyleOn()
	{
		return true;
	}

	public boolean isDirty()
	{
		return dirty;
	}


	class Subsctiption
	{
		int index;
		String text;
		boolean subscribed;

		Subsctiption(AlarmType atype)
		{
			// The row index is the alarm's ID converted for the DREAM device type. This number is
			// stored in the ignore list and compared against it.
			int aid = atype.toIDD(DeviceType.DREAM);
			this.index = aid;
			this.text = i18n.denum(atype);
			this.subscribed = !ignoreList.contains(aid);
		}
		
		@Override
		public String toString()
		{
			return "  " + text;
		}
	}

}
