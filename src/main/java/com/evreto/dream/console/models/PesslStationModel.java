/*
 * Table model that lists the active sensors of one station, one row per sensor and aggregation.
 * When a mapping map is supplied it also lets the user assign a SensorType in an extra column.
 * prepare fills the rows: it expands the sensor entries, applies existing mappings by moniker,
 * sorts the rows, builds per-cell styles and then fires a data change. Edits in the Type column
 * are stored on the row's PesslSensorModel, and getMapping returns the rows that carry a type.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.gson.internal.StringMap;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.utils.PesslHelper;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.EnumsEditorContext;
import com.evreto.dream.console.renderers.CellStyles;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

public class PesslStationModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, StyleModel {

    /**
     * Rows are kept in display order once prepare has sorted them.
     */
    private List<PesslSensorModel> model = Lists.newArrayList();
    /**
     * Styles are keyed by final row and column index.
     */
    private Table<CellStyle> styles = new Table<CellStyle>();
    private String stationID;
    private Map<String, SensorType> mapping;
    private boolean editable;

    public PesslStationModel(String stationID, Map<String, SensorType> map) {
        this.stationID = stationID;
        this.mapping = map;
        // A null map makes the table read-only, with no Type column, and applyMapping does
        // nothing.
        this.editable = (map != null);
    }

    public void prepare(List<StringMap> sensors) {
        for (StringMap entry : sensors) {

            // Entries lacking "isActive", or whose value equals Boolean false, produce no rows.
            if ( ! entry.containsKey("isActive") || entry.get("isActive").equals(false)) {
                continue;
            }
            
            List<String> aggregations = PesslHelper.getSensorAggregations(entry);
            // A sensor with no aggregations gets a single row with a null aggregation.
            if (aggregations.isEmpty()) {
                PesslSensorModel psm = new PesslSensorModel(this.stationID, entry, null);
                applyMapping(psm);
                model.add(psm);
                continue;
            }
            
            // One row per aggregation, and all of them share the same entry map.
            for (String aggr : aggregations) {
                PesslSensorModel psm = new PesslSensorModel(this.stationID, entry, aggr);
                applyMapping(psm);
                model.add(psm);
            }
        }
        
        // Rows are ordered by channel, then code, then aggregation; a non-numeric channel or code
        // sorts as 0.
        Collections.sort(model, new Comparator<PesslSensorModel>() {
            public int compare(PesslSensorModel m1, PesslSensorModel m2) {
                return ComparisonChain.start()
                        .compare(m1.getInteger("ch", 0), m2.getInteger("ch", 0))
                        .compare(m1.getInteger("code", 0), m2.getInteger("code", 0))
                        .compare(m1.getProperty("aggr"), m2.getProperty("aggr"))
                        .result();
            }
        });
        
        // Styles are built after sorting because they are stored by row index.
        buildStyles();
        fireTableDataChanged();
    }

    private void buildStyles() {
        if (model.isEmpty())
            return;

        CellStyles bean = Context.getBean(CellStyles.class);
        for (int row = 0; row < model.size(); row++) {
            PesslSensorModel psm = model.get(row);
            
            // Column 0 uses the sensor's own colored style. Setting the selection background to
            // that color keeps it visible when the row is selected.
            CellStyle style = psm.getStyle();
            style.setSelectionBackground(style.getBackground());
            styles.put(row, 0, style);
            
            // A single left-aligned clone is shared by columns 1 onward of this row.
            style = bean.cloneStyle(bean.getDefaultStyle());
            style.setHorizontalAlignment(SwingConstants.LEFT);
            for (int col = 1; col < getColumnCount(); col++)
                styles.put(row, col, style);
        }
    }

    private void applyMapping(PesslSensorModel psm) {
        if (mapping == null)
            return;
        
        // Lookup is by moniker; a sensor with no entry keeps a null mapped type.
        if (! mapping.containsKey(psm.getMoniker()))
            return;
        
        psm.setMappedType(mapping.get(psm.getMoniker()));
    }

    @Override
    public int getRowCount() {
        return model != null ? model.size() : 0;
    }

    @Override
    public int getColumnCount() {
        // The ninth column, Type, exists only in editable mode.
        return editable ? 9 : 8;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return this.editable && (col == 8);
    }

    public Class<?> getCellClassAt(int row, int col) {
        // The Object[] cell class, the converter context holding the sorted SensorType values and
        // the enums editor context together set up the enum editor for column 8 only.
        return (col == 8) ? Object[].class : null;
    }

    public ConverterContext getConverterContextAt(int row, int col) {
        return (col == 8) ? new ConverterContext("EnumConverter", SensorType.sortedValues().toArray()) : null;
    }

    public EditorContext getEditorContextAt(int row, int col) {
        return (col == 8) ? EnumsEditorContext.CONTEXT : null;
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "";
            case 1:
                return "Sensor name";
            case 2:
                return "Description";
            case 3:
                return "Channel";
            case 4:
                return "Mac";
            case 5:
                return "Serial";
            case 6:
                return "Code";
            case 7:
                return "Aggregation";
            case 8:
                return "Type";
            default:
                return "";
        }
    }

    public Object getValueAt(int row, int col) {

        PesslSensorModel sm = model.get(row);

        switch (col) {
            case 0:
                // Two-digit, one-based numbering, e.g. row 0 shows "01" and row 99 shows "100".
                return String.format("%02d", row+1);
            case 1:
                return sm.getProperty("name");
            case 2:
                return sm.getProperty("desc");
            case 3:
                return sm.getInteger("ch");
            case 4:
                return sm.getProperty("mac");
            case 5:
                return sm.getInteger("serial");
            case 6:
                return sm.getInteger("code");
            case 7:
                return sm.getProperty("aggr");
            case 8:
                // Shows the localized type name, or empty when the row is unmapped.
                return sm.getMappedType() == null ? "" 
                    : Context.getLocalizer().denum(sm.getMappedType());
            default:
                return "";
        }
    }

    public void setValueAt(Object o, int row, int col) {

        // Null input is ignored. Only column 8 is stored, and the cast expects the editor to hand
        // over a SensorType; UNKNOWN clears the mapping through setMappedType.
        if (o == null || o.equals(getValueAt(row, col)))
            return;

        if (col == 8) {
            this.model.get(row).setMappedType((SensorType)o);
        }
        
    }

    public CellStyle getCellStyleAt(int row, int col) {
        return styles.get(row, col);
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }

    
    public String getStationID() {
        return stationID;
    }
    
    public void setStationID(String stationID) {
        this.stationID = stationID;
    }


    /**
     * Collects the rows that have a mapped type, whether it came from the initial map or from
     * edits.
     */
    public List<PesslSensorModel> getMapping() {
        List<PesslSensorModel> list = Lists.newArrayList();
        for (PesslSensorModel psm : model) {
            if (psm.getMappedType() != null) {
                list.add(psm);
            }
        }
        
        return list;
    }

    public PesslSensorModel getPesslSensorModel(int row) {
        // An out-of-range row returns null rather than throwing.
        if (row < 0 || row >= model.size())
            return null;
        
        return model.get(row);
    }

    public int moniker2row(String moniker) {
        
        // Returns the first row with this moniker, or -1 when there is none.
        for (int i=0; i<model.size(); i++)
            if (model.get(i).getMoniker().equals(moniker))
                return i;
        
        return -1;
    }

}
