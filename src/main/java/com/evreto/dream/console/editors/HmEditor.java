/*
 * Table cell editor that edits a time interval in hours and minutes through a single TimeField.
 * Each constructor builds the field with TimeFormat.HM, adding a longHours flag or an alignment
 * where given. Before each edit the field is restyled to match the table and loaded with the cell
 * value. stopCellEditing refuses to end an edit while the field's value is invalid.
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
 * Editing time interval in hours minutes format
 *
 */
public class HmEditor extends ContextSensitiveCellEditor implements TableCellEditor {
    /**
     * Context keys for registering this editor; nothing in this class reads them.
     */
    public static final EditorContext CONTEXT = new EditorContext("HM");
    public static final EditorContext CONTEXT_24H = new EditorContext("HM_24");
    protected TimeField view;

    public HmEditor() {
        super();
        view = new TimeField(TimeFormat.HM);
    }

    public HmEditor(boolean longHours) {
        super();
        view = new TimeField(TimeFormat.HM, longHours);
    }

    public HmEditor(int alignment) {
        super();
        view = new TimeField(TimeFormat.HM, alignment);
    }

    protected void customizeView() {
        view.setOpaque(false);
        view.setBorder(DEFAULT_CELL_EDITOR_BORDER);
    }

    /**
     * With a null table the styling is skipped, but the value is still loaded.
     */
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
        // Returning false keeps the editor open on the invalid text instead of committing it.
        if (!view.isValueValid()) {
            return false;
        } else
            return super.stopCellEditing();
    }
}
