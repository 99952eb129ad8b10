/*
 * Table model for the filter sites of one device, limited to the lines in linesFilter. setTarget
 * rebuilds one FilterSitesRow per site and then a fresh per-cell style table; cell class,
 * converter, editor, value and edits are passed to the row for that index. activate subscribes to
 * the event bus topics and loads the current target at once, and deactivation unsubscribes. An
 * edit that the row reports as a change makes that cell bold until the styles are next reset.
 */
package com.evreto.dream.console.views.status.filters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * The FilterSitesModel is the model of the filter sites table.
 */
public class FilterSitesModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel {

	private List<FilterSitesRow> model = new ArrayList<>();
	private Table<CellStyle> styles = new Table<>();
	/**
	 * This is editable combined with the read-only state. It is recomputed in setTarget, so a
	 * read-only change after construction takes effect on the next target load.
	 */
	private boolean modelEditable;
	private boolean editable;
	
	/**
	 * A set of relevant lines.
	 */
	private Collection<ID> linesFilter;

	private Localizer i18n = Context.getBean(Localizer.class);
	
	/**
	 * Instantiating this model
	 * @param linesFilter The set of relevant lines.
	 * @param editable Whether this model is editable (if the application is not in read-only mode). 
	 */
	public FilterSitesModel(Collection<ID> linesFilter, boolean editable) {
		this.linesFilter = linesFilter;
		this.editable = editable;
		modelEditable = this.editable && !Context.isReadOnly();
	}

	/**
	 * Reset the cell styles of the model for default values.
	 */
	public void resetStyles() {
		CellStyles cs = Context.getBean(CellStyles.class);
		// Each default cell is then replaced by a clone of its column's style, so making one cell
		// bold affects only that cell.
		styles = cs.makeDefaultTableStyles(getRowCount(), getColumnCount());
		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				CellStyle style = cs.getStyle(Columns.toColumns(col));
				styles.put(row, col, cs.cloneStyle(style));
			}
		}
		fireTableDataChanged();
	}
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			// Loads the current target right away instead of waiting for a CHANGE_TARGET event;
			// the topic argument is unused.
			handleTargetSelection("", Context.getCurrentTarget());
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}
	
	@Override
	public int getObjectRow(ID oid) {
		for (int i=0; i<model.size(); i++) {
			// Linear search by site ID; -1 means the object is not shown.
			if (model.get(i).getSite().getId().equals(oid)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Event handling for state updates.
	 */
	@Override
	@EventTopicSubscriber(topic = "FILTER_SITES")
	public void handleStateUpdate(String topic, Object o) {
		// Rows are not rebuilt here; listeners are only told the data changed.
		fireTableDataChanged();
	}
	
	/**
	 * Event handling for target selection events.
	 */
	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID deviceID) {
		setTarget(deviceID);
	}
	
	/**
	 * @param deviceID The device to be presented in this model.
	 */
	public void setTarget(ID deviceID) {
		modelEditable = editable && !Context.isReadOnly();
		model.clear();
		List<FilterSite> sites = Helper.getFilterSites(deviceID, linesFilter);
		for (FilterSite site : sites) {
			model.add(new FilterSitesRow(site));
		}
		// Styles are rebuilt after the rows so the style table matches the new row count.
		resetStyles();
		fireTableDataChanged();
	}
	
	@Override
	public Class<?> getCellClassAt(int row, int col) {
		return model.get(row).getCellClassAt(col);
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return model.get(row).getConverter(col);
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		return model.get(row).getEditor(col);
	}
	
	@Override
	public int getColumnCount() {
		// Excludes UNKNWON, so the 19 constants give 18 columns.
		return Columns.values().length-1;
	}

	@Override
	public int getRowCount() {
		return model.size();
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if (!modelEditable) {
			return false;
		}
		return model.get(row).isCellEditable(col);
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		return model.get(row).getValueAt(col);
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		// Ignores edits to rows beyond the model, to non-editable cells and null values.
		if (row < model.size() && isCellEditable(row, col) && value != null) {
			if (model.get(row).setValueAt(value, col, modelEditable)) {
				// The bold font stays until resetStyles runs, which happens on every setTarget.
				styles.get(row, col).setFontStyle(Font.BOLD);
			}
			fireTableDataChanged();
		}
	}
	
	@Override
	public String getColumnName(int col) {
		// All PLANNED columns share the header key th.10 and all LEFT columns share th.11.
		switch (Columns.toColumns(col)) {
		case SITE_ID:		return i18n.getString("FlushingView.th.0");
		case SITE_NAME:		return i18n.getString("FlushingView.th.1");
		case NOF_FILTERS:	return i18n.getString("FlushingView.th.2");
		case LEVEL:			return i18n.getString("FlushingView.th.3");
		case PREDWELL_PLANNED:	return i18n.getString("FlushingView.th.10");
		case PREDWELL_LEFT:		return i18n.getString("FlushingView.th.11");
		case INTERVAL_PLANNED:	return i18n.getString("FlushingView.th.10");
		case INTERVAL_LEFT:		return i18n.getString("FlushingView.th.11");
		case TIME_PLANNED:		return i18n.getString("FlushingView.th.10");
		case TIME_LEFT:			return i18n.getString("FlushingView.th.11");
		case PAUSE_PLANNED:		return i18n.getString("FlushingView.th.10");
		case PAUSE_LEFT:		return i18n.getString("FlushingView.th.11");
		case STATUS_SITE:	return i18n.getString("FlushingView.th.1");
		case STATUS_FILTER: return i18n.getString("FlushingView.th.12");
		case STATUS_DP:		return i18n.getString("FlushingView.th.13");
		case ACC_TIME:		return i18n.getString("FlushingView.th.14");
		case ACC_DP:		return i18n.getString("FlushingView.th.15");
		case DP_COUNTER:	return i18n.getString("FlushingView.th.16");
		// Reached only for UNKNWON, which getColumnCount never exposes.
		default: return "";
		}
	}

	/**
	 * Obtain the {@link FilterSite} of a specific row in the model.
	 * @param row The row number of interest.
	 * @return The {@link FilterSite} of this row.
	 */
	public FilterSite getSite(int row) {
		return model.get(row).getSite();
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
