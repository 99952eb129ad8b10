/*
 * Adapts the analog values of one device image to a six-column editable JIDE grid with an ID
 * column, name, type, units, minimum and maximum. Activating the model registers its bus
 * subscribers and reloads the rows from the current target, and a target change reloads them
 * again. Edits write straight into the shared AnalogValueHolder objects and mark each changed cell
 * bold through a per-cell style table. That style table is rebuilt only on a reload, so it must
 * stay the same size as the row list.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.AnalogValueHolder;
import com.evreto.controllers.dream.types.AnalogValueType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.events.StateUpdateEvent;

import java.awt.Font;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class AnalogValuesModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel, Selectable {

    private List<AnalogValueHolder> model = Lists.newArrayList();
    private Table<CellStyle> styles = new Table<CellStyle>();
    /**
     * Captured at construction and refreshed on every setTarget, so isCellEditable reflects the
     * setting as of the last reload.
     */
    private boolean readOnly = Context.isSettingsReadOnly();
    private Localizer i18n = Context.getLocalizer();

    @Override
    public void activate(boolean activate) {
        if (activate) {
            // Registers the annotated topic subscribers below before loading, so state updates and
            // target changes that arrive after activation reach this model.
            AnnotationProcessor.process(this);
            setTarget(Context.getCurrentTarget());
        } else AnnotationProcessor.unprocess(this);
    }

    @Override
    public int getObjectRow(ID oid) {
        // Linear scan over the loaded rows that returns a model index, not a view index, or -1
        // when the ID is not loaded.
        for (int i = 0; i < model.size(); i++) if (model.get(i).getId().equals(oid)) return i;
        return -1;
    }

    @EventTopicSubscriber(topic = "AVALUE_CONSTANTS")
    public void handleStateUpdate(String topic, Object o) {
        if (o instanceof StateUpdateEvent) {
            // updates of field 105 don't refresh the table
            StateUpdateEvent event = (StateUpdateEvent) o;
            if (event.getFieldIndex() == IDD.AVALUE_VALUE) return;
        }
        // Any other payload, or a non-value field update, repaints the data without changing
        // columns or styles.
        fireTableDataChanged();
    }

    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
        setTarget(id);
    }

    public List<AnalogValueHolder> getAnalogValues() {
        return model;
    }

    public AnalogValueHolder getAnalogValue(int row) {
        // Bounds-checked counterpart of getValueAt that returns null instead of throwing for an
        // out-of-range row.
        return row >= 0 && row < model.size() ? model.get(row) : null;
    }

    /**
     * Reloads the rows for a device. The list is cleared first, so a device with no image leaves
     * the table model empty and the method notifies the table and returns before the styles are
     * rebuilt.
     */
    public void setTarget(ID deviceID) {
        readOnly = Context.isSettingsReadOnly();
        model.clear();
        DeviceImage image = Context.getImage(deviceID);
        if (image == null) {
            fireTableDataChanged();
            return;
        }
        model.addAll(image.getObjects(AnalogValueHolder.class));
        initStyles();
        // A structure change lets the grid re-query column classes and contexts after the row
        // count has changed.
        fireTableStructureChanged();
    }

    private void initStyles() {
        CellStyles cellStyles = Context.getBean(CellStyles.class);
        // Builds one style per cell for the current rows and columns. For example, 4 values give a
        // 4×6 table, which setValueAt and getCellStyleAt index directly.
        styles = cellStyles.makeDefaultTableStyles(getRowCount(), getColumnCount());
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public int getRowCount() {
        return model.size();
    }

    @Override
    public Class<?> getCellClassAt(int row, int col) {
        switch (col) {
            case 1: return String.class;
            case 2:
            case 3: return Object[].class;
            case 4:
            case 5: return Float.class;
            default: return null;
        }
    }

    @Override
    public ConverterContext getConverterContextAt(int row, int col) {
        switch (col) {
            // Type and units cells get an enum converter fed with the full choice list, which is
            // rebuilt on every call.
            case 2: case 3: return new ConverterContext("EnumConverter", getPossibleValues(row, col));
            default: return null;
        }
    }

    @Override
    public EditorContext getEditorContextAt(int row, int col) {
        switch (col) {
            case 2: case 3: return EnumsEditorContext.CONTEXT;
            default: return null;
        }
    }

    private Object[] getPossibleValues(int row, int col) {
        switch (col) {
            // Types are offered in their sorted order, while units are offered in the order
            // returned by Units.
            case 2: return AnalogValueType.sortedValues().toArray();
            case 3: return Units.getAnalogValueUnits().toArray();
            default: return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The ID column is never editable, and every other column is editable unless settings are
        // read-only.
        return !readOnly && col > 0;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row at or beyond the list size still fails in List.get, because only negative rows are
        // guarded.
        if (row < 0) return null;
        AnalogValueHolder avalue = model.get(row);
        switch (col) {
            case 0: return avalue.getId().getIddIndex();
            case 1: return avalue.getName();
            case 2: return avalue.getType();
            case 3: return avalue.getUnits();
            case 4: return avalue.getMinimum();
            case 5: return avalue.getMaximum();
            default: return null;
        }
    }

    @Override
    public void setValueAt(Object o, int row, int col) {
        // Null and unchanged values return early, so re-entering the same name, for example,
        // neither writes to the holder nor turns the cell bold.
        if (row < 0 || o == null || o.equals(getValueAt(row, col))) return;
        AnalogValueHolder avalue = model.get(row);
        // The topic is set before the switch, so it is already in place when the setter for the
        // edited field runs.
        FieldNotifier.setTopic(Topics.CONSTANT_CHANGED.name());
        switch (col) {
            case 1: avalue.setName((String) o);
                break;
            case 2: avalue.setType((AnalogValueType) o);
                break;
            case 3: avalue.setUnits((Units) o);
                break;
            case 4: avalue.setMinimum((Float) o);
                break;
            case 5: avalue.setMaximum((Float) o);
                break;
        }
        // The bold font marks the cell as edited until the next setTarget rebuilds default styles.
        styles.get(row, col).setFontStyle(Font.BOLD);
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0: return i18n.getString("common.ID");
            case 1: return i18n.getString("common.NAME");
            case 2: return i18n.getString("common.TYPE");
            case 3: return i18n.getString("common.UNITS");
            case 4: return i18n.getString("common.MIN");
            case 5: return i18n.getString("common.MAX");
            default: return null;
        }
    }

    /**
     * Tooltips come from the localized field descriptions of the analog-value container, and the
     * ID column has none.
     */
    public String getTooltipFor(int col) {
        switch (col) {
            case 1: return i18n.getFieldDesc(IDD.CONTAINER_AVALUE, IDD.AVALUE_ALIAS);
            case 2: return i18n.getFieldDesc(IDD.CONTAINER_AVALUE, IDD.AVALUE_TYPE);
            case 3: return i18n.getFieldDesc(IDD.CONTAINER_AVALUE, IDD.AVALUE_UNITS);
            case 4: return i18n.getFieldDesc(IDD.CONTAINER_AVALUE, IDD.AVALUE_MIN);
            case 5: return i18n.getFieldDesc(IDD.CONTAINER_AVALUE, IDD.AVALUE_MAX);
            default: return null;
        }
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {
        return styles.get(row, col);
    }

    @Override
    public boolean isCellStyleOn() {
        // Always on, so the grid consults getCellStyleAt and shows the bold edit markers.
        return true;
    }

    @Override
    public void selectRow(int row) {
        // Publishes the holder itself on the bus, and the row must be a valid model index.
        BusEvents.pulse(model.get(row));
    }
}
