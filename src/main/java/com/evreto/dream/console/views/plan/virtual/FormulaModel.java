/*
 * Backs a grid that lists every water meter on the virtual meter's device, with "+" and "-"
 * checkbox columns that set whether each meter is added to, subtracted from or left out of the
 * virtual meter's formula. setVirtualMeter loads the rows from the device image. Reads and writes
 * then go through the virtual meter's formula items, keyed by meter ID: true means add, false
 * means subtract and null means not included. The same tri-state value colors the whole row blue
 * and bold when added, or red and bold when subtracted.
 */
package com.evreto.dream.console.views.plan.virtual;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FormulaModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {

	/**
	 * Null until setVirtualMeter is given a meter; while null, reads return null, writes are
	 * ignored and every cell uses the default style.
	 */
	VirtualWaterMeter	virtual;
	private List<WaterMeter>	meters = Lists.newArrayList();
	private CellStyle defaultStyle;
	private CellStyle addStyle;
	private CellStyle substractStyle;
	private Localizer i18n = Context.getBean(Localizer.class);

	/**
	 * Both highlight styles are clones, so setting their color and weight leaves the shared
	 * default style untouched.
	 */
	public FormulaModel() {
		CellStyles styles = Context.getBean(CellStyles.class);
		defaultStyle = styles.getDefaultStyle();
		addStyle = styles.cloneStyle(defaultStyle);
		addStyle.setForeground(Color.BLUE);
		addStyle.setFontStyle(Font.BOLD);
		substractStyle = styles.cloneStyle(defaultStyle);
		substractStyle.setForeground(Color.RED);
		substractStyle.setFontStyle(Font.BOLD);
	}

	/**
	 * The list is cleared before the null check so that passing null leaves an empty table.
	 * Otherwise every WaterMeter in the device image becomes a row, in the image's iteration
	 * order.
	 */
	public void setVirtualMeter(VirtualWaterMeter virtual) {
		this.virtual = virtual;
		meters.clear();
		if (virtual == null) {
			fireTableDataChanged();
			return;
		}
		DeviceImage image = Context.getImage(virtual.getDeviceID());
		Iterable<WaterMeter> it = image.getObjects(WaterMeter.class);
		for (WaterMeter meter : it)
			meters.add(meter);
		fireTableDataChanged();
	}

	public VirtualWaterMeter getVirtualMeter() {
		return virtual;
	}
	
	public String getFormulaString() {
		return Context.getImageHelper().makeVirtualWatermeterFormula(virtual);
	}
	/**
	 * Returns null rather than throwing when the row is out of range or there are no rows.
	 */
	public WaterMeter getMeter(int row) {
		if (meters.isEmpty() || row < 0 || row >= meters.size()) return null;
		return meters.get(row);
	}

	/**
	 * Drops every formula item but keeps the meter rows, so all checkboxes show unchecked after
	 * the refresh.
	 */
	public void clear() {
		if (virtual == null) return;
		virtual.resetFormula();
		fireTableDataChanged();
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getRowCount() {
		return meters.size();
	}

	/**
	 * Only the "+" and "-" columns (3 and 4) are Boolean checkboxes; the other columns return null
	 * and get the grid's default handling.
	 */
	@Override
	public Class<?> getCellClassAt(int row, int col) {
		if (col > 2) return Boolean.class;
		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		if (col > 2) return BooleanCheckBoxCellEditor.CONTEXT;
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return (col > 2);
	}

	/**
	 * Columns 3 and 4 both derive from the one formula item. For example, sign true gives column 3
	 * true and column 4 false, and sign null gives false in both.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		if (virtual == null) return null;
		WaterMeter meter = meters.get(row);
		Boolean sign = virtual.getFormulaItem(meter.getId());
		switch (col) {
		case 0:
			return makeDisplayString(meter);
		case 1:
			return meter.getName();
		case 2:
			return i18n.getLocation(meter);
		case 3:
			return sign == null? false: sign.booleanValue();
		case 4:
			return sign == null? false: !sign.booleanValue();
		}
		return null;
	}

	private String makeDisplayString(WaterMeter meter) {
		if (Helper.isOptionEnabled(IDD.DREAM_USE_USER_DEFINED_ID))
			return String.format("%s (%d)", meter.getDisplayString(), meter.getUserDefinedId()); //$NON-NLS-1$
		else
			return meter.getDisplayString();
	}
	/**
	 * Checking "+" stores true and checking "-" stores false, while unchecking either stores null.
	 * The two columns are therefore exclusive: checking "-" on an added meter flips it to
	 * subtracted and clears "+" on refresh.
	 */
	@Override
	public void setValueAt(Object o, int row, int col) {
		if (virtual == null) return;
		WaterMeter meter = meters.get(row);
		// The VWM_CHANGED topic is set on FieldNotifier before the formula item is modified.
		FieldNotifier.setTopic(Topics.VWM_CHANGED.name());		
		boolean sign = (Boolean)o; 
		if (col == 3) virtual.setFormulaItem(meter.getId(), sign? true : null);
		if (col == 4) virtual.setFormulaItem(meter.getId(), sign? false : null);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return i18n.getString("common.ID"); //$NON-NLS-1$
		case 1:
			return i18n.getString("common.NAME"); //$NON-NLS-1$
		case 2:
			return i18n.getString("common.LOC"); //$NON-NLS-1$
		case 3:
			return "+"; //$NON-NLS-1$
		case 4:
			return "-"; //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * The style depends only on the row's formula item, so every column of an included meter is
	 * highlighted.
	 */
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		if (virtual == null) return defaultStyle; 
		WaterMeter meter = meters.get(row);
		Boolean sign = virtual.getFormulaItem(meter.getId());
		if (sign == null) return defaultStyle;
		return sign? addStyle : substractStyle;
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

}
