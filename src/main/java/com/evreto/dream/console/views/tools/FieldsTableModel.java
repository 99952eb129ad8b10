/*
 * Table model that lists the image fields of one device object in three columns: the signature
 * with its index range, the current value, and the localized description. setObject reloads the
 * list from a Program's getFields(true) or from a plain object's field map, keeps only fields with
 * index 100 or more, and refreshes the whole table. While the model is activated, every
 * SERVICE_UPDATES event reruns setObject with the current object. Only the value column is
 * editable: an edit is applied to a clone, sent through SaveFieldsAction to the object's device,
 * and copied to the shown field once the command reports that it was handled.
 */
package com.evreto.dream.console.views.tools;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;

import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.util.StringUtils;

public class FieldsTableModel extends AbstractTableModel implements ConsoleModel, ContextSensitiveTableModel, StyleModel {
    private Localizer		    i18n;
    private List<ImageField>    fields;
    private DeviceObject	    object;
    private CellStyles		    styles;

    public FieldsTableModel() {
        i18n = Context.getLocalizer();
        styles = Context.getBean(CellStyles.class);
        fields = Lists.newArrayList();
    }

    @Override
    public void activate(boolean activate) {
        // Event subscription exists only between activate(true) and activate(false), so a
        // deactivated model ignores service updates.
        if (activate) {
            AnnotationProcessor.process(this);
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public int getObjectRow(ID oid) {
        return -1;
    }

    @Override
    public void handleTargetSelection(String topic, ID id) {
    }

    /**
     * Reloads the current object's fields; if no object is set, the table simply stays empty.
     */
    @EventTopicSubscriber(topic = "SERVICE_UPDATES")
    @Override
    public void handleStateUpdate(String topic, Object o) {
        setObject(this.object);
    }

    public void setObject(DeviceObject object) {
        this.object = object;

        // Clearing before refilling keeps repeated reloads from duplicating rows.
        fields.clear();
        if (object != null) {
            if (object instanceof Program) {
                fields.addAll(((Program) object).getFields(true));
            } else {
                fields.addAll(object.getFields().values());
            }
        }

        // Drop fields with an index below 100
        for (Iterator<ImageField> it = fields.iterator(); it.hasNext();) {
            // Removal goes through the iterator, which avoids the exception that removing from the
            // list while looping over it would raise.
            ImageField field = it.next();
            if (field.getIndex() < 100) {
                it.remove();
            }
        }

        fireTableDataChanged();
    }

    @Override
    public Class<?> getCellClassAt(int row, int col) {
        return String.class;
    }

    @Override
    public ConverterContext getConverterContextAt(int row, int col) {
        return null;
    }

    @Override
    public EditorContext getEditorContextAt(int row, int col) {
        return null;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        return fields.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (col != 1) { return false; }

        return true;
    }

    @Override
    public Object getValueAt(int row, int col) {
        ImageField field = fields.get(row);

        switch (col) {
        case 0:
            String signature = field.getSignature();
            // For a signature S, a length of 1 gives "   S:0", while a length of 4 gives "
            // S:0-4".
            return String.format("   %s", field.getLength() == 1 ? signature + ":0" : signature + ":0-" + field.getLength());
        case 1:
            if (field.getLength() == 1) {
                return field.getValue();
            }

            // Build value list
            String values = "";
            // A multi-value field is shown as its values joined by commas, for example values 1, 2
            // and 3 give "1,2,3".
            for (int i = 0; i < field.getLength(); i++) {
                values += field.getValueAt(i);
                if (i < field.getLength() - 1) {
                    values += ",";
                }
            }
            return values;
        case 2:
            return String.format("   %s", i18n.getFieldDesc(field));
        }

        return null;
    }

    @Override
    public void setValueAt(Object o, int row, int col) {
        ImageField field = fields.get(row);
        // Edits go to a clone, so the shown field changes only after the save command reports
        // success.
        ImageField clone = field.clone();

        if (clone.getLength() > 1) {
            // The input is split on commas, so "1,2,3" becomes the three values "1", "2" and "3".
            List<String> values = Lists.newArrayList(StringUtils.commaDelimitedListToStringArray(o.toString()));
            clone.setValues(values);
        } else {
            // Test if setting a value for a fractional number
            if (clone.getType().equals(Long.class) && clone.getResolution() > 1) {
                Float fvalue = FloatConverter.toFloat(o.toString());
                clone.setValue(Math.round(fvalue.doubleValue() * clone.getResolution()));
            } else {
                clone.setStringValue(o.toString());
            }
        }

        // Rows exist only while an object is set, which is why the object can be used here to find
        // the target device.
        SaveFieldsAction action = new SaveFieldsAction(clone, this.object.getDeviceID(), new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                // The raw text the user typed is stored as the user value, followed by a full
                // refresh.
                field.setUserValue(o.toString());
                fireTableDataChanged();
            }
        });
        action.execute();
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return "IDD signature";
        case 1:
            return "Current value";
        case 2:
            return "Field description";
        }
        return null;
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {
        // Only the value column gets the default style; returning null leaves the other columns
        // unstyled.
        return (col == 1 ? styles.getDefaultStyle() : null);
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }
}
