/*
 * Table model listing every WaterSource of the current target device, with one row per source and
 * six fixed columns: id, name, pump count, associated lines, max flow and mode. activate(true)
 * loads the current target and registers the annotated handlers with the event bus, and
 * activate(false) removes them. Name, max flow and mode can be edited unless the context is
 * read-only. Accepted edits go straight to the source, set the WATER_SOURCES_CHANGED topic and
 * turn the cell bold in a per-cell style grid that each setTarget rebuilds.
 */
package com.evreto.dream.console.views.plan.sources;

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
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.WaterSourceMode;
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

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * The model for the table of wells/water sources
 * 
 */
public class SourcesModel extends AbstractTableModel implements ContextSensitiveTableModel,
		ConsoleModel, StyleModel {

	/**
	 * Rows follow the order in which image.getObjects returns the sources, and getRowCount is this
	 * list's size.
	 */
	private List<WaterSource> model = Lists.newArrayList();
	private DeviceImage image;
	/**
	 * Per-cell style grid replaced on each successful setTarget; bold marks from edits live here,
	 * so loading a target again clears them.
	 */
	private Table<CellStyle> styles = new Table<CellStyle>();
	/**
	 * Captured at construction and read again on every setTarget, so a change in the context's
	 * read-only state applies from the next load.
	 */
	private boolean readOnly = Context.isReadOnly();
	private Localizer i18n = Context.getBean(Localizer.class);

	public void activate(boolean activate) {
		if (activate) {
			// The target is loaded before AnnotationProcessor.process registers the
			// @EventTopicSubscriber methods with the bus.
			setTarget(Context.getCurrentTarget());
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	/**
	 * Linear search by ID equality that returns the row of the first match, or -1 when no source
	 * has that id.
	 */
	public int getObjectRow(ID oid) {
		for (int i = 0; i < model.size(); i++) {
			if (model.get(i).getId().equals(oid)) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * Refresh the table on source state updates
	 */
	@EventTopicSubscriber(topic = "SRC_STATES")
	public void handleStateUpdate(String topic, Object o) {
		// Only cell values are re-read; rows and columns stay as they are.
		fireTableDataChanged();
	}

	/*
	 * Target changes are ignored here
	 */
	@EventTopicSubscriber(topic = "CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID target) {
	}

	/**
	 * Set and display the target device.
	 * 
	 * @param deviceID
	 */
	public void setTarget(ID deviceID) {
		readOnly = Context.isReadOnly();
		model.clear();
		image = Context.getImage(deviceID);
		// With no image the list stays empty and a data-changed event clears the rows; the style
		// grid keeps its previous contents.
		if (image == null) {
			fireTableDataChanged();
			return;
		}
		// Extract all WaterSources from device
		for (WaterSource source : image.getObjects(WaterSource.class)) {
			model.add(source);
		}

		// Built after the list is filled because getRowCount reads its size, so 4 sources give a 4
		// x 6 grid.
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(),
				getColumnCount());
		// A structure change makes the table re-read its columns, headers and cell classes, not
		// only its values.
		fireTableStructureChanged();
	}

	/**
	 * Return the source at the given row, or null if the row is out of range
	 */
	public WaterSource getSource(int row) {
		if (row < 0 || row >= model.size()) {
			return null;
		}
		return model.get(row);
	}


	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public int getRowCount() {
		return model.size();
	}


	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 1:	// Name
			return String.class;
		case 4:	// Max flow
			return Float.class;
		case 5:	// Mode
			return Object[].class;
		default:
			return null;
		}
	}

	public ConverterContext getConverterContextAt(int row, int col) {
		// Install an EnumConverter with the possible modes
		if (col == 5) {
			// The mode column gets an EnumConverter context listing every WaterSourceMode, which
			// pairs with the EnumsEditorContext editor below.
			return new ConverterContext("EnumConverter", getPossibleValues(row, col));
		}
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
		if (col == 5) {
			return EnumsEditorContext.CONTEXT;
		}
		return null;
	}

	private Object[] getPossibleValues(final int row, int col) {
		if (col == 5) {
			return WaterSourceMode.values();
		}
		return null;
	}

	public boolean isCellEditable(int row, int col) {
		// Read-only mode blocks every column, including those that would otherwise be editable.
		if (readOnly) {
			return false;
		}
		if (col == 5) {
			WaterSource source = model.get(row);
			// Mode is editable only for a source with at least one pump; with zero pumps the cell
			// stays read-only.
			return source.getNofPumps() > 0;
		}
		// Only the Name, the Max flow and the Mode (if there are pumps) are editable
		return col == 1 || col == 4;
	}

	/**
	 * Return the value to be display in the given location
	 */
	public Object getValueAt(int row, int col) {
		WaterSource source = model.get(row);
		switch (col) {
		case 0:	// ID
			return source.getId().getSid();
		case 1:	// Name
			return source.getName();
		case 2:	// Number of pumps
			return source.getNofPumps();
		case 3:	// Used
			return Helper.ids2Csv(source.getAssociatedLines());
		case 4:	// Max flow
			return source.getMaxFlow();
		case 5:	// Mode
			return source.getMode();
		default:
			return null;
		}
	}

	/**
	 * Handle upcoming set operations
	 */
	public void setValueAt(Object value, int row, int col) {
		// Re-committing a value equal to the current one returns here, so it sets no change topic
		// and leaves the cell's style unchanged.
		if (value == null || value.equals(getValueAt(row, col))) {
			return;
		}
		WaterSource source = model.get(row);
		FieldNotifier.setTopic(Topics.WATER_SOURCES_CHANGED.name());
		switch (col) {
		case 1:	// Name
			source.setName((String) value);
			break;
		case 4:	// Max flow
			source.setMaxFlow((Float) value);
			break;
		case 5:	// Mode
			source.setMode((WaterSourceMode) value);
			break;
		default:
			return;
		}
		// Mark the changed cell as "dirty".
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return i18n.getString("common.ID");
		case 1:
			return i18n.getString("common.NAME");
		case 2:
			return i18n.getString("SourcesView.th.2");
		case 3:
			return i18n.getString("common.USED");
		case 4:
			// The max-flow header takes the WS_POWER field name from IDD's source container, and
			// the mode header below uses WS_MODE.
			return i18n.getFieldName(IDD.CONTAINER_SRC, IDD.WS_POWER);
		case 5:
			return i18n.getFieldName(IDD.CONTAINER_SRC, IDD.WS_MODE);
		default:
			return null;
		}
	}

	public CellStyle getCellStyleAt(int row, int col) {
		return styles.get(row, col);
	}

	public boolean isCellStyleOn() {
		return true;
	}

}
