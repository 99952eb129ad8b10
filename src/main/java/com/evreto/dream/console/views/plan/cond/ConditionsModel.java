/*
 * Backs a ten-column JIDE table of the Condition objects held in the current target's device
 * image, one row per condition. activate subscribes to the event bus and loads the target through
 * setTarget, which refills the row list and then rebuilds the per-cell styles through resetStyles.
 * Edits go through setValueAt, which sets the FieldNotifier topic before writing to the condition
 * and marks the row dirty. handleFieldChange bolds the cell that matches a changed image field and
 * also marks the row dirty. While a row is dirty its state cell shows blank, until resetStyles
 * clears the set.
 */
package com.evreto.dream.console.views.plan.cond;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.converters.MinuteSecConverter;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.console.editors.HmEditor;
import com.evreto.dream.console.editors.MsEditor;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

@SuppressWarnings("serial")
public class ConditionsModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel,
		StyleModel
{
	/**
	 * Rows in display order: table row i is model.get(i), and every row-indexed method relies on
	 * that.
	 */
	private List<Condition>		model		= Lists.newArrayList();

	private DeviceImage			image;

	private Table<CellStyle>	styles		= new Table<CellStyle>();

	private boolean				readOnly;

	/**
	 * Row indices edited or reported changed since the last resetStyles; getValueAt hides the
	 * state of these rows.
	 */
	private Set<Integer>		dirty		= Sets.newHashSet();

	private Localizer			i18n		= Context.getBean(Localizer.class);

	@Override
	public void activate(boolean activate)
	{
		if (activate)
		{
			// Read again on each activation, so a change of access mode takes effect the next time
			// the view is activated.
			readOnly = Context.isReadOnly();
			// Registers the annotated topic subscribers below; the else branch removes them again
			// on deactivation.
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		}
		else AnnotationProcessor.unprocess(this);
	}

	@Override
	public int getObjectRow(ID oid)
	{
		// Linear scan comparing ids; returns -1 when no row holds oid.
		for (int i = 0; i < model.size(); i++)
			if (model.get(i).getId().equals(oid)) return i;
		return -1;
	}

	public void resetStyles()
	{
		dirty.clear();
		// Sized from the current row count, so it runs after setTarget has filled model.
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(),
				getColumnCount());

		// build tooltips for 'PROGRAMS' cell
		for (int r = 0; r < model.size(); r++)
		{
			String tooltip = Helper.condition2programs(model.get(r), true);
			// Column 9 is the programs column; a tooltip is set only when the helper returns a
			// non-empty string.
			if (tooltip.length() > 0) styles.get(r, 9).setToolTipText(tooltip);
		}
	}

	@Override
	@EventTopicSubscriber(topic = "PLAN_COND")
	public void handleStateUpdate(String topic, Object o)
	{
		// Repaints from the existing rows without reloading them, so styles and the dirty set are
		// kept.
		fireTableDataChanged();
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID id)
	{}

	// ===== READ/WRITE ==========================================================

	public void removeCondition(int row)
	{
		// The topic is set before any delete() call so it is already in place while the deletions
		// run.
		FieldNotifier.setTopic(Topics.CONDITIONS_CHANGED.name());

		// delete
		if (row == -1) for (Condition condition : model)
			condition.delete();
		else model.get(row).delete();
		fireTableDataChanged();
	}

	public ID getTarget()
	{
		// Null when no image is loaded.
		if (image != null) return image.getDevice().getId();
		else return null;
	}

	public void setTarget(ID deviceID)
	{
		// Cleared first so a missing image leaves an empty table; that branch skips resetStyles.
		model.clear();

		// get image
		image = Context.getImage(deviceID);
		if (image == null)
		{
			fireTableDataChanged();
			return;
		}

		model.addAll(image.getObjects(Condition.class));

		resetStyles();
		fireTableDataChanged();
	}

	public Condition getCondition(int row)
	{
		// Out-of-range rows return null instead of throwing.
		if (row < 0 || row >= model.size()) return null;
		return model.get(row);
	}

	// ===== TABLE PROPERTIES ====================================================

	@Override
	public int getColumnCount()
	{
		return 10;
	}

	@Override
	public int getRowCount()
	{
		return model.size();
	}

	public Class<?> getCellClassAt(int row, int col)
	{
		// Columns 0, 3, 5 and 9 return null. The class works with the converter and editor
		// contexts below to choose how a cell is shown and edited.
		switch (col)
		{
			case 1:
				return String.class;
			case 2:
			case 8:
				return Boolean.class;
			case 4:
			case 6:
			case 7:
				return Long.class;
		}
		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col)
	{
		switch (col)
		{
			case 2:
			case 8:
				// Enabled (2) and event producer (8) are Booleans shown as yes/no.
				return YesNoConverter.CONTEXT;
			case 4:
				return MinuteSecConverter.CONTEXT;
			case 6:
			case 7:
				// Reaction time (4) uses minute/second form; the time window (6, 7) uses
				// hour/minute with a 24-hour editor.
				return HourMinuteConverter.CONTEXT;
		}
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col)
	{
		switch (col)
		{
			case 4:
				return MsEditor.CONTEXT;
			case 6:
			case 7:
				return HmEditor.CONTEXT_24H;
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Read-only mode overrides every other rule.
		if (readOnly) return false;

		// ID, state, display text and programs are derived values and cannot be edited.
		if (col == 0 || col == 3 || col == 5 || col == 9) return false;

		if (col == 4)
		{
			// Reaction time is editable only when the condition's type is not transient.
			return !model.get(row).getType().isTransient();
		}
		return true;
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		Condition cond = model.get(row);
		switch (col)
		{
			case 0:
				return cond.getId().getIddIndex();
			case 1:
				return cond.getName();
			case 2:
				return cond.isEnabled();
			case 3:
				// State is shown only for enabled rows that are not dirty; after row 2 is edited,
				// its column 3 reads "" until resetStyles runs.
				return (cond.isEnabled() && !dirty.contains(row)) ? cond.getState() : "";
			case 4:
				return cond.getReactionTime();
			case 5:
				String string = Helper.condition2display(cond);
				if (string == null) return null;
				// Display strings containing UNDEFINED render blank; a null string passes through
				// as null.
				return (string.contains("UNDEFINED")) ? "" : string;
			case 6:
				return cond.getTimeFrom();
			case 7:
				return cond.getTimeUntil();
			case 8:
				return cond.isEventProducer();
			case 9:
				// Same helper as the column-9 tooltip in resetStyles, called here with false.
				return Helper.condition2programs(cond, false);
		}
		return null;
	}

	@Override
	public void setValueAt(Object o, int row, int col)
	{
		Condition cond = model.get(row);
		// Topic is set before the setter runs, so it is in place during the write.
		FieldNotifier.setTopic(Topics.CONDITIONS_CHANGED.name());
		switch (col)
		{
			case 1:
				cond.setName((String) o);
				break;
			case 2:
				cond.setEnabled((Boolean) o);
				break;
			case 4:
				cond.setReactionTime((Long) o);
				break;
			case 6:
				cond.setTimeFrom((Long) o);
				break;
			case 7:
				cond.setTimeUntil((Long) o);
				break;
			case 8:
				cond.setEventProducer((Boolean) o);
				break;
		}
		// The row is marked dirty for any column, including those with no case, where nothing is
		// written.
		dirty.add(row);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col)
	{
		switch (col)
		{
			case 0:
				return i18n.getString("common.ID");
			case 1:
				return i18n.getString("common.NAME");
			case 2:
				return i18n.getString("ConditionsView.th.2");
			case 3:
				return i18n.getString("ConditionsView.th.3");
			case 4:
				return i18n.getString("ConditionsView.th.4");
			case 5:
				return i18n.getString("ConditionsView.th.5");
			case 6:
				return i18n.getString("ConditionsView.th.6");
			case 7:
				return i18n.getString("ConditionsView.th.7");
			case 8:
				return i18n.getString("ConditionsView.th.8");
			case 9:
				return i18n.getString("ConditionsView.th.9");
		}
		return null;
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col)
	{
		Condition cond = model.get(row);
		CellStyle style = styles.get(row, col);
		// Styles are mutated in place on every call. Disabled rows get gray text; enabled rows get
		// black text on green when the state is TRUE, otherwise on white.
		if (!cond.isEnabled())
		{
			style.setForeground(Color.GRAY);
		}
		else
		{
			style.setBackground(cond.getState().equals(ConditionState.TRUE) ? Colors.B_GREEN2
					: Color.WHITE);
			style.setForeground(Color.black);
		}
		return style;
	}

	@Override
	public boolean isCellStyleOn()
	{
		return true;
	}

	public void handleFieldChange(int row, ImageField field)
	{
		// Fields not listed leave col at -1; the null check below then skips bolding if no style
		// is found.
		int col = -1;
		switch (field.getIndex())
		{
			case IDD.COND_TYPE:
			case IDD.COND_TARGET_INDEX:
			case IDD.COND_VALUE:
			case IDD.COND_EXPRESSION:
				// Type, target index, value and expression all feed the display text in column 5.
				col = 5;
				break;
			case IDD.COND_REACTION_TIME:
				col = 4;
				break;
			case IDD.COND_ENABLED: // enabled
				col = 2;
				break;
			case IDD.COND_STATE: // state
				col = 3;
				break;
			case IDD.COND_ALIAS: // name
				col = 1;
				break;
		}
		CellStyle style = styles.get(row, col);
		if (style != null) style.setFontStyle(Font.BOLD);
		// Dirty is set whatever the field, which blanks column 3 for this row until resetStyles.
		dirty.add(row);
	}
}
