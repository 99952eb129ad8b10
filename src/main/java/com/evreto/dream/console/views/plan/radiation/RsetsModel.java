/*
 * Table model for editing radiation sets, with three rows per set, one per time range. setTarget
 * fills the row list with the same adapter three times, and getRangeIndex (row % 3) picks the
 * range a row edits. The ID, sensor, coefficient and "used by" columns span all three rows of a
 * set. Editability, cell style and displayed values all depend on the sensor and on which range
 * times are filled in. Edits go through RsetAdapter, which may cascade into the other ranges of
 * the set, so the whole table is refreshed after each change.
 */
package com.evreto.dream.console.views.plan.radiation;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.RadiationSet;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.HourMinuteConverter;
import com.evreto.dream.console.editors.HmEditor;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RsetsModel extends DefaultSpanTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel {

	public static enum Columns {
		ID, 
		SENSOR, 
		COEFFICIENT,
		FROM, 
		UNTIL, 
		THRESHOLD, 
		MIN, 
		MAX, 
		USED_BY, 
		/**
		 * Never shown, because getColumnCount reports only the first nine columns.
		 */
		UNKNWON;

		static Columns toColumns(int col) {
			return values()[col];
		}
	}

	/**
	 * Holds three consecutive entries per radiation set, all referring to one adapter.
	 */
	private List<RsetAdapter> model = Lists.newArrayList();
	private static Localizer i18n = Context.getBean(Localizer.class);
	private CellStyles styles = Context.getBean(CellStyles.class);
	private CellStyle defaultStyle = styles.cloneStyle(styles.getDefaultStyle());
	private CellStyle readOnlyStyle = styles.cloneStyle(defaultStyle);

	public RsetAdapter getEntry(int index) {
		// An index past the end is not caught here, and would still throw.
		return index >= 0 && !model.isEmpty() ? model.get(index) : null;
	}
	public int getRangeIndex(int row) {
		return row % 3;
	}
	public int getSetRow(int setIndex) {
		// Returns the first of the set's three rows, or -1 when no set has that index.
		for (int i = 0; i < model.size(); i++) {
			int idd = model.get(i).getRset().getId().getIddIndex();
			if (idd == setIndex) {
				return i;
			}
		}
		return -1;
	}
	public void activate(boolean on) {
		if (on) {
			setTarget(Context.getCurrentTarget());
		}
	}
	@Override
	public int getRowCount() {
		if (model == null)
			return 0;
		return model.size();
	}
	@Override
	public int getColumnCount() {
		return 9;
	}
	@Override
	public boolean isCellEditable(int row, int column) {
		// Ranges unlock in order. A set without a sensor allows only the sensor to be chosen. A
		// range's FROM opens once the previous range has a stop time, UNTIL opens once FROM is
		// set, and min/max/threshold open once both are set.
		if (Context.isReadOnly()) {
			return false;
		}
		RsetAdapter rsa = model.get(row);
		if (rsa.getSensor() == 0) {
			return Columns.toColumns(column).equals(Columns.SENSOR);
		}
		int range = getRangeIndex(row);
		switch (Columns.toColumns(column)) {
		case ID: case USED_BY: 
			return false;
		case MIN: case MAX: case THRESHOLD: 
			return rsa.getStartTime(range) > 0 && rsa.getStopTime(range) > 0;
		case UNTIL: 
			return rsa.getStartTime(range) > 0;
		case FROM: 
			return range == 0 || rsa.getStopTime(range - 1) > 0;
		default:
			return true;
		}
	}
	@Override
	public Object getValueAt(int row, int column) {
		RsetAdapter rsa = model.get(row);
		int i = getRangeIndex(row);
		switch (Columns.toColumns(column)) {
		case ID: 
			return rsa.getRset().getId().getIddIndex();
		case USED_BY: 
			return Helper.rset2programs(rsa.getRset());
		case MIN: 
			return rsa.getMinTime(i);
		case MAX: 
			return rsa.getMaxTime(i);
		case THRESHOLD: 
			if (rsa.getSensor() == 0)
				return "";
			// Shows a blank rather than 0 for an unset threshold in a range that is not fully
			// defined.
			if (rsa.getThreshold(i) == 0 && (rsa.getStartTime(i) == 0 || rsa.getStopTime(i) == 0))
				return "";
			return rsa.getThreshold(i);
		case UNTIL: 
			return rsa.getStopTime(i);
		case FROM: 
			return rsa.getStartTime(i);
		case SENSOR: 
			return Context.getImage().getObject(IDD.CONTAINER_ANALOG, rsa.getSensor());
		case COEFFICIENT:
			return rsa.getSensor() == 0 ? "" : rsa.getCoefficient(i);
		default: 
			return "";
		}
	}
	public void setValueAt(Object value, int row, int col) {
		// Unchanged values are skipped, so no notification or refresh happens. The casts below
		// rely on editors producing the types given by getCellClassAt.
		if (value == null || value.equals(getValueAt(row, col)))
			return;
		RsetAdapter rsa = model.get(row);
		int i = getRangeIndex(row);
		// The radiation-changed topic is set before the set is modified.
		FieldNotifier.setTopic(Topics.RADIATION_CHANGED.name());
		switch (Columns.toColumns(col)) {
		case MIN: 
			rsa.setMinTime(i, (Long) value);
			break;
		case MAX: 
			rsa.setMaxTime(i, (Long) value);
			break;
		case THRESHOLD: 
			rsa.setThreshold(i, (Float) value); 
			break;
		case UNTIL: 
			rsa.setStopTime(i, (Long) value);
			break;
		case FROM: 
			rsa.setStartTime(i, (Long) value);
			break;
		case SENSOR: 
			rsa.setSensor((ID) value);
			break;
		case COEFFICIENT:
			rsa.setCoefficient((Float) value);
			break;
		default:
			break;
		}
		// A full refresh is needed because one edit can change the times shown on the other rows
		// of the same set.
		fireTableDataChanged();
	}
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		// Read-only cells get a separate style object, so their look follows the same rules as
		// editability.
		return isCellEditable(row, col) ? defaultStyle : readOnlyStyle;
	}
	@Override
	public boolean isCellStyleOn() {
		return true;
	}
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (Columns.toColumns(col)) {
		case MIN: case MAX: case UNTIL: case FROM:
			return HourMinuteConverter.IGNORE_ZERO_CONTEXT;
		case THRESHOLD:
		case COEFFICIENT:
			return FloatConverter.CONTEXT;
		case SENSOR: 
			return new ConverterContext("display", getPossibleValues(row, col)); 
		default: 
			return null;
		}
	}
	private Object[] getPossibleValues(int row, int column) {
		// Offers only sensors of type radiation or UV radiation as choices.
		if (Columns.SENSOR.ordinal() == column) {
			List<ID> list = Lists.newArrayList();
			for (Sensor s : Context.getImage().getObjects(Sensor.class)) {
				SensorType t = s.getType();
				if (t == SensorType.RADIATION || t == SensorType.UV_RADIATION)
					list.add(s.getId());
			}
			return list.toArray();
		}
		return null;
	}
	@Override
	public EditorContext getEditorContextAt(int row, int column) {
		switch (Columns.toColumns(column)) {
		case MIN: case MAX: case UNTIL: case FROM: 
			return HmEditor.CONTEXT;
		case SENSOR: 
			return new EditorContext("Ids");
		default: 
			return null;
		}
	}
	@Override
	public Class<?> getCellClassAt(int row, int column) {
		switch (Columns.toColumns(column)) {
		case ID: 
			return Integer.class;
		case USED_BY: 
			return String.class;
		case MIN: case MAX: case UNTIL: case FROM: 
			return Long.class;
		case THRESHOLD:
		case COEFFICIENT:
			return Float.class;
		case SENSOR: 
			return ID[].class;
		default: 
			return String.class;
		}
	}
	@Override
	public int getObjectRow(ID oid) {
		return -1;
	}
	@Override
	public void handleTargetSelection(String topic, ID deviceID) {
	}
	@Override
	public void handleStateUpdate(String topic, Object o) {
	}
	
	@Override
	public String getColumnName(int column) {
		// Header text is looked up by column position, e.g. column 3 uses key
		// "RadiationSetsModel.th.3".
		return i18n.getString(String.format("RadiationSetsModel.th.%d", column));
	}
	public void clearSet(int row) {
		if (model.size() == 0 || row == -1)
			return;
		FieldNotifier.setTopic(Topics.RADIATION_CHANGED.name());
		// Clears only the range of this row. The other two ranges of the set stay as they are.
		model.get(row).clear(getRangeIndex(row));
		fireTableDataChanged();
	}
	/**
	 * Fills the table with the radiation sets of the current device image,
	 * three rows (ranges) per set.
	 */
	private void setTarget(ID deviceID) {
		// Rows and spans are rebuilt from scratch, so a repeated call does not duplicate anything.
		model.clear();
		removeAllCellSpans();
		DeviceImage image = Context.getImage();
		if (image != null) {
			for (RadiationSet rset : image.getIterable(RadiationSet.class)) {
				RsetAdapter rsa = new RsetAdapter(rset);
				for (int range = 0; range < 3; range++) {
					model.add(rsa);
				}
			}
		}
		// With an empty model the loop does not run. Otherwise a span starts every third row: two
		// sets give six rows, with spans at rows 0 and 3.
		int spanDepth = model.isEmpty() ? 0 : 3;
		for (int set = 0; set < model.size(); set += spanDepth) {
			addCellSpan(new CellSpan(set, Columns.ID.ordinal(), spanDepth, 1));
			addCellSpan(new CellSpan(set, Columns.SENSOR.ordinal(), spanDepth, 1));
			addCellSpan(new CellSpan(set, Columns.COEFFICIENT.ordinal(), spanDepth, 1));
			addCellSpan(new CellSpan(set, Columns.USED_BY.ordinal(), spanDepth, 1));
		}
		fireTableDataChanged();
	}
	/**
	 * Determines whether the radiation set on this row can be cleared.
	 * Only sets that are not used by any program can be cleared.
	 */
	public boolean canClear(int row) {
		if (model.isEmpty() || row < 0) {
			return false;
		}
		RsetAdapter rsa = model.get(row);
		return Helper.rset2programs(rsa.getRset()).isEmpty();
	}
	
	public Collection<Integer> validate() {
		// Each set appears on three rows. The linked set reports its id only once and keeps row
		// order.
		Set<Integer> invalid = Sets.newLinkedHashSet();
		for (RsetAdapter rsa : model) {
			if (!rsa.isValid())
				invalid.add(rsa.getRset().getId().getIddIndex());
		}
		return invalid;
	}
}
