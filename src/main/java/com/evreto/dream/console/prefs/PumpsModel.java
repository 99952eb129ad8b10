/*
 * Table model that lists every non-null water pump of one device's water sources, one row per
 * pump, and lets the user map each pump's overload, alarm and on/off contacts, pressure sensor and
 * water meter to objects of that device. setTarget rebuilds the row list and the cell spans that
 * merge the source column across each source's rows. getValueAt reads straight from the pump
 * objects. setValueAt writes the chosen ID back, copies the pump prefs into the device prefs and
 * raises a global flag. Columns 2 to 6 offer the choices from getMappedIDs, with a "none" entry
 * put first.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.status.watersources.Columns;

import java.util.List;

public class PumpsModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, StyleModel {

    /**
     * Device whose image supplies the water sources and the candidate contacts, sensors and
     * meters; it is null when nothing is targeted.
     */
    private ID deviceID;

    /**
     * Row list in table order; getPumps hands out this same list, and a non-null setTarget
     * replaces it, so a list fetched earlier goes stale.
     */
    private List<WaterPump> model = Lists.newArrayList();

    private CellStyles styles = Context.getBean(CellStyles.class);
    private ImageHelper imageHelper = Context.getImageHelper();
    private Localizer i18n = Context.getBean(Localizer.class);


    public List<WaterPump> getPumps() {
        return model;
    }

    public void setTarget(ID id) {
        deviceID = id;
        // Spans from the previous device are dropped before new ones are added, so old merges
        // cannot cover the new rows.
        removeAllCellSpans();
        if (deviceID == null) {
            model.clear();
        } else {
            model = Lists.newArrayList();
            Iterable<WaterSource> sources = Context.getImage(deviceID).getIterable(WaterSource.class);
            int rowCounter = 0;
            for (WaterSource source: sources) {
                List<WaterPump> pumps = source.getPumps();
                if(pumps.isEmpty()) {
                    continue;
                }
                // One span per source that has pumps, starting at the current row and covering
                // pumps.size() rows; e.g. sources with 2 and 3 pumps give spans at row 0 (2 rows)
                // and row 2 (3 rows).
                addCellSpan(new CellSpan(rowCounter, Columns.SOURCE.ordinal(), pumps.size(), 1));
                for (WaterPump pump: pumps) {
                    if (pump == null) {
                        continue;
                    }
                    model.add(pump);
                    rowCounter ++;
                }
            }
        }
        // Fired on both branches, so a cleared target also refreshes the table.
        fireTableDataChanged();
    }

    /**
     * Collects the candidate IDs for an editable column from the device image, by column index
     * alone; row is unused, and columns 0, 1 or any other index give an empty list, which is what
     * isCellEditable tests. A new list is built on each call, so callers may add to it.
     */
    private List<ID> getMappedIDs(int row, int col) {
        List<ID> ret = Lists.newArrayList();
        switch (col) {
            case 2: {
                ret.addAll(imageHelper.getContactsByType(deviceID, ContactType.OVERLOAD));
                break;
            }
            case 3: {
                ret.addAll(imageHelper.getContactsByType(deviceID, ContactType.ALARM));
                break;
            }
            case 4: {
                ret.addAll(imageHelper.getContactsByType(deviceID, ContactType.ONOFF));
                break;
            }
            case 5: {
                ret.addAll(imageHelper.getSensorsByType(deviceID, SensorType.PRESSURE));
                break;
            }
            case 6: {
                ret.addAll(imageHelper.getObjectIDs(deviceID, ObjectType.WATERMETER));
                ret.addAll(imageHelper.getObjectIDs(deviceID, ObjectType.VIRTWATERMETER));
                break;
            }
        }
        return ret;
    }


    @Override
    public Class<?> getCellClassAt(int row, int col) {
        // Every cell, the read-only first two included, reports ID[] as its class; JIDE looks up
        // the renderer and editor from this class together with the contexts below.
        return ID[].class;
    }

    @Override
    public ConverterContext getConverterContextAt(int row, int col) {
        // The candidate list is rebuilt from the device image on every call rather than cached.
        return new ConverterContext("display", getPossibleValues(row, col));
    }

    @Override
    public EditorContext getEditorContextAt(int row, int col) {
        // Columns 0 and 1 get no editor context.
        return col > 1 ? new EditorContext("Ids") : null;
    }

    private Object[] getPossibleValues(int row, int col) {
        // The prepended ID is the "none" choice: setValueAt turns any ID whose getIddContainer()
        // is 0 into null, which clears that mapping.
        List<ID> ids = getMappedIDs(row, col);
        //Add none as 1st option
        ids.add(0, new ID(deviceID, 0, 0));
        return ids.toArray(new ID[ids.size()]);
    }

    @Override
    public int getRowCount() {
        if (model == null) {
            return 0;
        }
        return model.size();
    }

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Even outside read-only mode a column stays locked when the device has no candidates for
        // it, e.g. column 5 on a device without pressure sensors.
        if (Context.isSettingsReadOnly() || col < 2) {
            return false;
        }
        return !getMappedIDs(row, col).isEmpty();
    }

    public boolean isCellSpanOn() {
        return true;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // row must be below model.size(), because List.get throws otherwise.
        WaterPump pump = model.get(row);

        switch (col) {
            case 0: {
                return pump.getWaterSource().getId().getSid();
            }
            case 1: {
                // Positions are zero-based and shown one-based: position 0 appears as 1.
                return pump.getPosition() + 1;
            }
            case 2: {
                return pump.getContact(ContactType.OVERLOAD);
            }
            case 3: {
                return pump.getContact(ContactType.ALARM);
            }
            case 4: {
                return pump.getContact(ContactType.ONOFF);
            }
            case 5: {
                return pump.getPressureSensor();
            }
            case 6: {
                return pump.getWaterMeter();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Edits on rows past the end and null values are ignored.
        if ((row >= model.size()) || (value == null)) {
            return;
        }
        // Cast assumes the editor hands back one of the IDs from getPossibleValues.
        ID id = (ID)value;
        //The none option clears the mapping
        if (id.getIddContainer() == 0) {
            id = null;
        }
        WaterPump pump = model.get(row);

        switch (col) {
            case 2: {
                pump.setContactOverload(id);
                break;
            }
            case 3: {
                pump.setContactAlarm(id);
                break;
            }
            case 4: {
                pump.setContactOnoff(id);
                break;
            }
            case 5: {
                pump.setPressureSensor(id);
                break;
            }
            case 6: {
                pump.setWaterMeter(id);
                break;
            }
        }
        // Runs for any column, even ones the switch leaves alone; the pump's prefs go into its
        // device prefs and the global "dirty.device.prefs" variable is set to true.
        DreamPrefs prefs = Context.getDevicePrefs(pump);
        prefs.setPumpPrefs(pump.getPrefs());
        ClientPrefs.setGlobalVar("dirty.device.prefs", true);
        fireTableCellUpdated(row, col);
    }

    @Override
    public String getColumnName(int col) {
        // Header text comes from the localizer by column index, e.g. key "PumpsModel.th.3" for
        // column 3.
        return i18n.getString("PumpsModel.th." + col);
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {
        // Columns 2 and up get the editable style whether or not isCellEditable currently allows
        // editing.
        return col > 1 ? styles.getEditableStyle() : styles.getDefaultStyle();
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }

}
