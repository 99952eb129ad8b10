/*
 * Builds a read-only table of I/O objects grouped in rows: column 0 holds each row's label and
 * columns 1 to n hold that row's I/O objects in order. Rows come either from the caller or from
 * IoMapBuilder for a device ID. setIoMap finds the widest row, remembers the first device ID it
 * sees, builds one cell style per existing cell and fires a structure change. getCellStyleAt
 * refreshes each stored style from the object's current state, so the event-bus handlers only have
 * to fire change events.
 */
package com.evreto.dream.console.views.io;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.model.Agitator;
import com.evreto.controllers.dream.model.Booster;
import com.evreto.controllers.dream.model.DownstreamValve;
import com.evreto.controllers.dream.model.DpSensor;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltips;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;

public class IoMapModel extends DefaultSpanTableModel implements MultiTableModel, StyleModel, ConsoleModel {

	/**
	 * Widest row's column count, the label column included; recomputed by setIoMap, 0 when there
	 * are no rows.
	 */
	private int columns = 0;
	private boolean active;
	/**
	 * When true, target-change events rebuild the map for the new device; only the device
	 * constructor sets it.
	 */
	private boolean trackTarget;
	private boolean useNames;
	/**
	 * Styles keyed by row and column; only cells that exist in a row get one, so a row with fewer
	 * I/Os than the widest has no entries past its last I/O.
	 */
	private Table<CellStyle> styles = new Table<>();

	private CellStyles commonStyles = Context.getBean(CellStyles.class);
	private Localizer i18n = Context.getLocalizer();

	private List<IoMapRow> rows = Lists.newArrayList();
	private Border separatorBorder = new MatteBorder(0, 2, 0, 0, Color.BLACK);

	/**
	 * Device ID of the first row that has I/Os; stays null when no row has any, and setUseNames
	 * can then only store the flag.
	 */
	private ID did;

	/**
	 * Rows are taken as given, but their device ID is still recorded, so a later setUseNames can
	 * rebuild them through IoMapBuilder.
	 */
	public IoMapModel(List<IoMapRow> rows, boolean names) {
		useNames = names;
		setIoMap(rows);
		activate(true);
	}

	public IoMapModel(ID did, boolean names, boolean trackTarget) {
		this.trackTarget = trackTarget;
		// Must be set before setTarget, because the builder reads it to choose how rows are
		// labelled.
		useNames = names;
		setTarget(did);
	}

	private void setTarget(ID did) {
		IoMapBuilder builder = Context.getBean(IoMapBuilder.class);
		List<IoMapRow> rows = builder.buildForDevice(did, useNames);
		setIoMap(rows);
		activate(true);
	}

	public boolean isUseNames() {
		return useNames;
	}

	/**
	 * Rebuilds the rows with the new labelling only when a device ID is known; otherwise the flag
	 * only affects later builds.
	 */
	public void setUseNames(boolean useNames) {
		this.useNames = useNames;
		if (did != null) {
			IoMapBuilder builder = Context.getBean(IoMapBuilder.class);
			List<IoMapRow> rows = builder.buildForDevice(did, useNames);
			setIoMap(rows);
		}
	}

	@Override
	public void activate(boolean activate) {
		// Skips a repeated call, so the object is registered with or removed from the event bus at
		// most once per state change.
		if (active == activate)
			return;
		if (activate) {
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
		active = activate;
	}

	@Override
	public int getObjectRow(ID oid) {
		return -1;
	}

	/**
	 * Handles CHANGE_TARGET and IMAGE_RELOADED; setTarget rebuilds the rows and styles for the
	 * given ID, and activate inside it does nothing because the model is already active.
	 */
	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id) {
		if (trackTarget) {
			setTarget(id);
			fireTableStructureChanged();
		}
	}

	@Override
	@EventTopicPatternSubscriber(topicPattern = "IOS|LINE_CONSTANTS")
	public void handleStateUpdate(String topic, Object o) {
		fireTableDataChanged();
	}

	/**
	 * Example: two rows with 3 and 5 I/Os, the second with a child of 6 I/Os, give columns = 7 (6
	 * I/Os plus the label column).
	 */
	public void setIoMap(List<IoMapRow> rows) {
		columns = 0;
		this.rows = rows;
		did = null;
		for (IoMapRow row : rows) {
			// The first row with a device ID wins; later rows do not replace it.
			if (did == null && row.getDeviceID() != null)
				did = row.getDeviceID();
			int size = row.getNumberOfColumns();
			if (size > columns)
				columns = size;
			List<IoMapRow> ch = row.getChildren();
			if (ch == null)
				continue;
			for (IoMapRow child : ch) {
				size = child.getNumberOfColumns();
				if (size > columns)
					columns = size;
			}
		}
		// Styles are rebuilt before the structure event so the table never asks for a style of a
		// row that has none yet.
		buildStyles();
		fireTableStructureChanged();
	}

	@Override
	public int getTableIndex(int row) {
		return 0;
	}

	@Override
	public Class<?> getCellClassAt(int row, int column) {
		return String.class;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int column) {
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int column) {
		return null;
	}

	/**
	 * Returns the stored style after updating that same instance with the current state. In column
	 * 0 only LINE containers get an icon and tooltip; other cells are updated only when they hold
	 * an I/O, so cells past a row's last I/O return whatever was stored, which is nothing.
	 */
	@Override
	public CellStyle getCellStyleAt(int r, int c) {
		CellStyle style = styles.get(r, c);
		if (c == 0) {
			ID id = rows.get(r).getContainerId();
			if (id != null && id.getType().equals(ObjectType.LINE))
				updateObjectStyle(id, style);
		} else {
			IO io = getIoObject(r, c);
			if (io != null) {
				updateObjectStyle(io, style);
			}
		}
		return style;
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	@Override
	public int getRowCount() {
		if (rows == null)
			return 0;
		return rows.size();
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		return false;
	}

	@Override
	public int getColumnCount() {
		return columns;
	}

	@Override
	public String getColumnName(int column) {
		return "";
	}

	/**
	 * Column 0 is reported as a header column, so TableScrollPane shows it in the row-header
	 * table; the main table's column j is then model column j+1.
	 */
	public int getColumnType(int columnIndex) {
		return columnIndex < 1 ? 1 : 0;
	}

	/**
	 * Labels are indented by four spaces. Known I/O kinds get short codes, water meters of a free
	 * type show their display string, and any other I/O shows its SID.
	 */
	@Override
	public Object getValueAt(int r, int c) {
		IoMapRow row = rows.get(r);
		if (c == 0)
			return "    " + row.getLabel();
		IO io = getIoObject(r, c);
		if (io == null)
			return null;

		if (io instanceof WaterMeter) {
			return ((WaterMeter) io).getType().isFree() ? ((WaterMeter) io).getDisplayString() : "WM";
		}
		if (io instanceof DpSensor) {
			return "DP";
		}
		if (io instanceof DownstreamValve) {
			return "DS";
		}
		if (io instanceof Agitator) {
			return "AG";
		}
		if (io instanceof Booster)
			return "B";

		return io.getId().getSid();
	}

	/**
	 * Model column c maps to the row's I/O at index c-1; the label column and indexes past the
	 * row's end give null.
	 */
	public IO getIoObject(int r, int c) {
		if (c == 0)
			return null;
		IoMapRow row = rows.get(r);
		if (row == null)
			return null;
		return row.getIoObject(c - 1);
	}

	public ObjectType getContainerType(int r) {
		IoMapRow row = rows.get(r);
		return row.getContainerType();
	}

	public ID getContainerId(int r) {
		IoMapRow row = rows.get(r);
		return row.getContainerId();
	}

	/**
	 * Each cell gets its own clone because the style is changed later for that cell alone. Label
	 * cells use the row-header style, left-aligned, with an empty icon. At the row's separator
	 * index a black 2-pixel left border is added, e.g. separator 2 puts it on model column 3.
	 */
	private CellStyle makeColumnStyle(int r, int c) {
		CellStyle style = commonStyles.cloneStyle(commonStyles.getDefaultStyle());
		if (c == 0) {
			style = commonStyles.cloneStyle(commonStyles.getRowHeaderStyle());
			style.setHorizontalAlignment(SwingConstants.LEFT);
			style.setHorizontalTextPosition(SwingConstants.LEFT);
			style.setIcon(CellStyle.EMPTY_ICON);
			return style;
		}

		IoMapRow row = rows.get(r);
		if (row.getIoSeparatorIndex() == c - 1)
			style.setBorder(separatorBorder);

		updateObjectStyle(row.getIoObject(c - 1), style);
		return style;
	}

	/**
	 * Tooltip is the display ID plus the localized state. Background is green for outputs and blue
	 * for inputs. Cases are checked in order: disabled valve (gray), error (bold red),
	 * disconnected (italic gray), output, input. Every IO is cast to DeviceObject here.
	 */
	private void updateObjectStyle(IO io, CellStyle style) {
		String tooltip = Helper.id2dispay(io.getId(), true);
		GenericState state = ((DeviceObject) io).getGenericState();
		style.setToolTipText(String.format("%s - %s", tooltip, i18n.getState(state.toString())));
		style.setBackground(io.isOutput() ? Colors.B_GREEN3 : Colors.B_BLUE4);
		style.setFontStyle(Font.PLAIN);
		if (io instanceof Valve && !state.isEnabled()) {
			style.setForeground(Color.GRAY);
			style.setBackground(Colors.B_GRAY1);
		} else if (state.isError()) {
			style.setFontStyle(Font.BOLD);
			style.setForeground(Color.RED);
		} else if (!state.isConnected()) {
			style.setFontStyle(Font.ITALIC);
			style.setForeground(Color.GRAY);
		} else if (io.isOutput()) {
			// Outputs take their open state from the generic state and show blue when opened by
			// hand; inputs read isOpened from the IO itself.
			style.setFontStyle(state.isOpened() ? Font.BOLD : Font.PLAIN);
			style.setForeground(
					io.isOpenedManually() ? Color.BLUE : (state.isOpened() ? Color.BLACK : Color.DARK_GRAY));
		} else {
			style.setFontStyle(io.isOpened() ? Font.BOLD : Font.PLAIN);
			style.setForeground(io.isOpened() ? Color.BLACK : Color.DARK_GRAY);
		}
	}

	/**
	 * Used for LINE row labels: shows the snowflake icon when the line object exists and is
	 * disabled, otherwise an empty icon, plus an HTML tooltip built from that ID's tooltips.
	 */
	private void updateObjectStyle(ID id, CellStyle style) {
		DeviceObject o = Context.getObject(id);
		if (o != null && !o.getGenericState().isEnabled()) {
			style.setIcon(Context.getImages().getIcon("/fonts/fa-snowflake-o.16.90.90.90"));
		} else {
			style.setIcon(CellStyle.EMPTY_ICON);
		}
		style.setToolTipText(Tooltips.tooltips2html(Tooltips.getTooltips(id)));
	}

	/**
	 * Builds cells 0 to ios.size() for each top-level row, e.g. 3 I/Os give cells 0 to 3; child
	 * rows get no styles.
	 */
	private void buildStyles() {
		styles.clear();
		styles = new Table<>();
		for (int r = 0; r < rows.size(); r++) {
			IoMapRow row = rows.get(r);
			for (int c = 0; c <= row.getIos().size(); c++) {
				styles.put(r, c, makeColumnStyle(r, c));
			}
		}
	}
}
