/*
 * Table model listing the analog values of one device image, sorted by position, in five columns:
 * index, name, type, current value and units. prepare rebuilds the row list from the image held in
 * Context and fires a full data change. It runs on construction, on activation, on preference
 * changes, and on target changes when the model is unlocked. activate(true) registers the
 * event-bus subscriptions and activate(false) removes them. Only the value column is editable; an
 * accepted edit sets the value on a clone of the value field and saves it, and cell styles flag
 * readings outside the min–max range.
 */
package com.evreto.dream.console.views.status.avalues;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.AnalogValueHolder;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AnalogValuesModel extends DefaultSpanTableModel implements ConsoleModel, ContextSensitiveTableModel,
		StyleModel {

	private ID deviceID;
	private List<AnalogValueHolder> model = new ArrayList<AnalogValueHolder>();
	private CellStyles styles;

	private Localizer i18n = Context.getBean(Localizer.class);

	/**
	 * Starts true, so target-change and image-reload events are ignored until setLocked(false)
	 * lets the model follow the published device ID.
	 */
	private boolean locked = true;

	public AnalogValuesModel(ID deviceID) {
		this.deviceID = deviceID;
		styles = Context.getBean(CellStyles.class);

		prepare();
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			prepare();
		} else
			AnnotationProcessor.unprocess(this);
	}

	@Override
	public int getObjectRow(ID oid) {
		// Linear search by ID; returns -1 when no row matches.
		for (int i = 0; i < model.size(); i++)
			if (model.get(i).getId().equals(oid))
				return i;
		return -1;
	}

	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID deviceID) {
		if (locked)
			return;

		this.deviceID = deviceID;
		prepare();
	}

	@Override
	@EventTopicSubscriber(topic = "AVALUES_STATES")
	public void handleStateUpdate(String topic, Object o) {
		// Cells are read live from the holders, so a state update only needs a repaint, not a
		// rebuild.
		fireTableDataChanged();
	}

	@EventTopicSubscriber(topic = "PREFERENCES_CHANGED")
	public void handlePreferences(String topic, Object event) {
		prepare();
	}

	private void prepare() {
		// Clearing first means that a device with no image ends up as an empty table.
		model.clear();

		final DeviceImage image = Context.getImage(deviceID);
		if (image == null) {
			fireTableDataChanged();
			return;
		}

		List<AnalogValueHolder> avalues = Lists.newArrayList();
		avalues.addAll(image.getObjects(AnalogValueHolder.class));

		Collections.sort(avalues, new Comparator<AnalogValueHolder>() {
			@Override
			public int compare(AnalogValueHolder av1, AnalogValueHolder av2) {
				// Subtraction gives ascending position order; for example, positions 3 and 7 give
				// -4, so position 3 sorts first.
				return av1.getPosition() - av2.getPosition();
			}
		});

		if (!avalues.isEmpty())
			model.addAll(avalues);

		fireTableDataChanged();
	}

	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		// The value column is typed as Float so its editor works with float values.
		case 3:
			return Float.class;
		default:
			return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
		return col == 3 ? EnumsEditorContext.CONTEXT : null;
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 3;
	}

	@Override
	public int getRowCount() {
		return model == null ? 0 : model.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (row >= model.size() || model.isEmpty())
			return null;
		final AnalogValueHolder avalue = model.get(row);
		switch (col) {
		case 0:
			return avalue.getId().getIddIndex();
		case 1:
			return avalue.getName();
		case 2:
			return i18n.denum(avalue.getType());
		case 3:
			// A NaN reading is shown as an empty cell instead of the text NaN.
			if (Float.isNaN(avalue.getCurrentValue()))
				return "";
			return avalue.getCurrentValue();
		case 4:
			return i18n.denum(avalue.getUnits());
		default:
			return "";
		}
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return i18n.getString("common.ID");
		case 1:
			return i18n.getString("common.NAME");
		case 2:
			return i18n.getString("common.TYPE");
		case 3:
			return i18n.getString("common.VALUE");
		case 4:
			return i18n.getString("common.UNITS");
		default:
			return "";
		}
	}

	protected AnalogValueHolder getAnalogValue(int row) {
		if (row >= model.size() || model.isEmpty())
			return null;
		return model.get(row);
	}

	@Override
	public void setValueAt(Object o, int row, int col) {
		if (!isCellEditable(row, col) || row >= model.size() || model.isEmpty())
			return;

		// Null input and input equal to the displayed value are dropped, so an unchanged edit
		// triggers no save.
		if (o == null || o.equals(getValueAt(row, col)))
			return;

		final AnalogValueHolder avalue = model.get(row);

		switch (col) {
		case 3:
			// The edited value is cast straight to Float, so the editor for column 3 must supply a
			// Float.
			float value = (Float) o;
			if (Float.isNaN(value))
				return;

			// values outside the sensor range are ignored
			if (value < avalue.getMinimum() || value > avalue.getMaximum())
				return;
			
			// Without an AVALUE_VALUE field there is nothing to save, so the edit is dropped.
			final ImageField field = avalue.getField(IDD.AVALUE_VALUE);
			if(field == null)
				return;
			
			// The value is set on the field's clone rather than on the field itself, and the clone
			// is what gets saved.
			setCurrentValue(field.clone(), value);

			fireTableDataChanged();
			break;
		}
	}

	private void setCurrentValue(ImageField field, float value) {
		FieldNotifier.setTopic(null);
		
		// The new value goes into the field first so that SaveFieldsAction saves it.
		field.setValue(value);
		new SaveFieldsAction(field, null).execute();
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		final AnalogValueHolder avalue = getAnalogValue(row);
		if (avalue == null)
			return styles.getDefaultStyle();

		// Only the value column is styled by range; every other column uses the default style.
		if (col != 3)
			return styles.getDefaultStyle();

		// Example: with min 0 and max 100, a reading of 120 gets the high style and -5 the low
		// style; NaN fails both comparisons and keeps the default style.
		if (avalue.getCurrentValue() > avalue.getMaximum())
			return styles.getSensorHighStyle();

		if (avalue.getCurrentValue() < avalue.getMinimum())
			return styles.getSensorLowStyle();

		return styles.getDefaultStyle();
	}

	@Override
	public boolean isCellStyleOn() {
		// Always true, so the table always asks getCellStyleAt for each cell's style.
		return true;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
