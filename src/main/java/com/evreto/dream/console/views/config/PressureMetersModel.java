/*
 * Shows the pressure meters of the current target device as a five-column JIDE grid: ID index,
 * location, name, level and sensor. Activating the model subscribes its annotated handlers to the
 * event bus, then loads the target's meters from its device image and rebuilds the per-cell
 * styles. Deactivating unsubscribes them. Edits to the name, or to the level of an analog meter,
 * are written into the meter objects themselves, and each changed cell is shown in bold. A
 * PM_CONSTANTS event only repaints the table, and selecting a row pulses that row's meter on the
 * bus.
 */
package com.evreto.dream.console.views.config;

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
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.PressureMeter;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class PressureMetersModel extends DefaultSpanTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel, Selectable
{
	/**
	 * Meters of the current target, where the row index equals the list index; setTarget clears
	 * and refills this list.
	 */
	private List<PressureMeter> model;
	/**
	 * Per-cell styles sized to rows by columns when a target loads; setValueAt changes them in
	 * place, so bold marks persist until the next load.
	 */
	private Table<CellStyle> styles;
	private boolean readOnly;
	private Localizer i18n;

	public PressureMetersModel()
	{
		super();
		model = Lists.newArrayList();
		styles = new Table<CellStyle>();
		readOnly = Context.isSettingsReadOnly();
		i18n = Context.getLocalizer();
	}
	
	@Override
	public void activate(boolean activate)
	{
		if (activate)
		{
			// Registers the subscriber methods before loading, so PM_CONSTANTS refreshes reach
			// this model while it is active.
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		}
		else
		{
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public int getObjectRow(ID oid)
	{
		// Linear search by ID; returns -1 when no meter matches.
		for (int i = 0; i < model.size(); i ++)
		{
			if (model.get(i).getId().equals(oid))
			{
				return i;
			}
		}
		return -1;
	}
	
	@Override
	@EventTopicSubscriber(topic = "PM_CONSTANTS")
	public void handleStateUpdate(String topic, Object event)
	{
		fireTableDataChanged();
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id)
	{
		//intentionally empty, the target is loaded in activate
	}

	public void setTarget(ID deviceID)
	{
		// Re-reads the read-only setting on every load, so editability follows the current
		// settings.
		readOnly = Context.isSettingsReadOnly();
		model.clear();
		DeviceImage image = Context.getImage(deviceID);
		if (image == null)
		{
			fireTableDataChanged();
			return;
		}
		model.addAll(image.getObjects(PressureMeter.class));
		// Built after the list is filled, so getRowCount already reflects the new meter count.
		styles =  Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
		fireTableDataChanged();
	}
	
	@Override
	public boolean isCellSpanOn()
	{
		return false;
	}

	@Override
	public Class<?> getCellClassAt(int row, int col)
	{
		switch (col)
		{
		case 0 :
			return String.class;
		case 1 :
			return String.class;
		case 2 :
			return String.class;
		case 3 :
			return Float.class;
		case 4 :
			return String.class;
		default:
			return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col)
	{
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col)
	{
		return null;
	}

	@Override
	public int getColumnCount()
	{
		return 5;
	}

	@Override
	public int getRowCount()
	{
		if (model == null)
		{
			return 0;
		}
		return model.size();
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		if (readOnly)
		{
			return false;
		}
		
		switch (col)
		{
		case 0 :
			return false;
		case 1 :
			return false;
		case 2 :
			return true;
		case 3 :
			// Only analog meters have an editable level, which matches displayLevel showing an
			// empty string for the others.
			return model.get(row).isAnalog();
		case 4 :
			return false;
		default:
			return false;
		}
	}
	
	@Override
	public Object getValueAt(int row, int col)
	{
		PressureMeter pm = model.get(row);
		if (pm == null)
		{
			return null;
		}
		
		switch (col)
		{
        case 0:
            return pm.getId().getIddIndex();
		case 1 :
			return i18n.getLocation(pm);
		case 2 :
			return pm.getName();
		case 3 :
			return displayLevel(pm);
		case 4 :
			return displaySensor(pm);
		default:
			return null;
		}
	}
	
	/**
	 * Non-analog meters show an empty string instead of a level.
	 */
	private Object displayLevel(PressureMeter pm)
	{
		if (!pm.isAnalog())
		{
			return "";
		}
		return pm.getLevel();
	}

	private String displaySensor(PressureMeter pm)
	{
		if (!pm.isAnalog())
		{
			return "";
		}
		return Helper.object2dispay(pm.getAnalogSensor(), true);
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Null or unchanged values return early, before any style change, so retyping the same
		// name leaves the cell in its normal font.
		if (value == null || value.equals(getValueAt(row, col)))
		{
			return;
		}

		PressureMeter pm = model.get(row);
        FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
		switch (col)
		{
		case 2 :
			pm.setName((String) value);
			break;
		case 3:
			// The cast relies on column 3 being declared as Float in getCellClassAt.
			pm.setLevel((Float) value);
			break;
		default:
			break;
		}

		// Bold marks the cell as changed in this session until setTarget replaces the styles.
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col)
	{
		switch (col)
		{
		case 0 :
			return i18n.getString("common.ID");
		case 1 :
			return i18n.getString("common.LOC");
		case 2 :
			return i18n.getString("common.NAME");
        case 3:
            return i18n.getFieldName(IDD.CONTAINER_PM, IDD.PM_LEVEL);
		case 4 :
			return i18n.getString("common.SENSOR");
		default:
			return null;
		}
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
	
	@Override
	public void selectRow(int row)
	{
		// Selecting a row pulses its meter on the event bus; the row must be a valid index into
		// the list.
		BusEvents.pulse(model.get(row));
	}
}
