/*
 * Table cell editor that edits a time interval in hours, minutes and seconds through one TimeField
 * built with TimeFormat.HMS. Before each edit the field is restyled to the table's colours and
 * font and loaded with the cell value. An edit ends only while the field reports a valid value.
 */
package com.evreto.dream.console.editors;

import com.jidesoft.grid.ContextSensitiveCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.TimeFormat;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editing time interval in hours minutes seconds format
 *
 */
public class HmsEditor extends ContextSensitiveCellEditor implements TableCellEditor {
    public static final EditorContext CONTEXT = new EditorContext("HMS");
    /**
     * One component reused for every cell this editor edits.
     */
    protected TimeField view;

    public HmsEditor() {
        super();
        view = new TimeField(TimeFormat.HMS);
    }

    public HmsEditor(int alignment) {
        super();
        view = new TimeField(TimeFormat.HMS, alignment);
    }

    protected void customizeView() {
        view.setOpaque(false);
        view.setBorder(DEFAULT_CELL_EDITOR_BORDER);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (table != null) {
            customizeView();
            JideSwingUtilities.installColorsAndFont(view, table.getBackground(), table.getForeground(), table.getFont());
        }
        view.setValue(value);
        return view;
    }

    public Object getCellEditorValue() {
        return view.getValue();
    }

    @Override
    public boolean stopCellEditing() {
        // False leaves the editor open, so the invalid text is not committed to the model.
        if (!view.isValueValid()) {
            return false;
        } else
            return super.stopCellEditing();
    }
}
