/*
 * Wraps one sensor entry of a station, held as a parsed JSON string map, optionally tied to one
 * aggregation. Its accessors fall back to empty strings, defaults or zero instead of throwing. It
 * derives a moniker and a datasource key that identify the sensor, and holds an optional
 * user-mapped sensor type that overrides the detected one. Each instance owns a cloned cell style
 * whose background comes from the entry's "color" value.
 */
package com.evreto.dream.console.models;

import com.google.gson.internal.StringMap;
import com.jidesoft.grid.CellStyle;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.PesslHelper;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;

import java.awt.Color;

public class PesslSensorModel {

    private String stationID;
    private StringMap model;
    private String aggregation;
    private SiteType stationType = SiteType.PESSL;
    private SensorType mappedType;
    private CellStyle style;
    
    public PesslSensorModel(String stationID, StringMap model, String aggregation) {
        this.stationID = stationID;
        this.model = model;
        this.aggregation = aggregation;
        
        CellStyles styles = Context.getBean(CellStyles.class);
        // The default style is cloned so that setting this sensor's background leaves the shared
        // default untouched.
        this.style = styles.cloneStyle(styles.getDefaultStyle());
        
        // A missing or undecodable color is swallowed and keeps the default background.
        try {
            this.style.setBackground(Color.decode(getProperty("color")));    
        } catch (Exception e) {};
    }
    
    public String getProperty(String name) {
        // "aggr" comes from the constructor argument rather than the map, so it can be null.
        if (name.equals("aggr")) {
            return aggregation;
        }
    
        try {
            // A missing key makes get return null, and the resulting exception yields "".
            return model.get(name).toString();
        } catch (Exception e) {
            return "";
        }            
    }
    
    public int getInteger(String name, int def) {
        try {
            // The value is parsed as a double and truncated, e.g. "3.0" gives 3 and "2.9" gives 2;
            // anything unparseable returns def.
            Double f = Double.parseDouble(getProperty(name));
            return f.intValue();
        } catch (Exception e) {
            return def;
        }
    }
    
    
    /**
     * String form of the same parse. Text that is not numeric is returned unchanged, e.g. "" stays
     * "".
     */
    public String getInteger(String name) {
        try {
            Double f = Double.parseDouble(getProperty(name));
            return ""+f.intValue();
        } catch (Exception e) {
            return getProperty(name);
        }
    }
    
    public SensorType getMappedType() {
        return mappedType;
    }
        
    public void setMappedType(SensorType mappedType) {
        // UNKNOWN is stored as null, so a null mapped type means no mapping, and getSensorType
        // falls back to detection from the map.
        this.mappedType = mappedType != SensorType.UNKNOWN ? mappedType : null;
    }

    public String getMoniker() {
        
        // An explicit "moniker" entry wins. Otherwise the parts are joined with underscores: ch
        // "1.0", mac "m", serial "5", code "6" and aggregation "avg" give "1_m_5_6_avg", and a
        // null aggregation prints as "null".
        return model.containsKey("moniker") ? model.get("moniker").toString()
                : String.format("%s_%s_%s_%s_%s", // ch_mac_serial_code_aggr
                           getInteger("ch"),
                           getProperty("mac"),
                           getInteger("serial"),
                           getInteger("code"),
                           aggregation);
        
    }

    public String getDatasource() {
        // Formed as stationType.stationID.moniker, with the station type defaulting to PESSL.
        return String.format("%s.%s.%s", stationType, stationID, getMoniker());
    }
    
    public SensorType getSensorType() {
        return mappedType != null ? mappedType : PesslHelper.getSensorType(model);
    }

    
    public Units getSensorUnits() {
        return PesslHelper.getSensorUnits(model);
    }

    public float getMin() {
        try {
            // Any missing or non-numeric part of "vals" gives 0, so a real 0 cannot be told apart
            // from an absent value; getMax behaves the same way.
            StringMap vals = (StringMap)model.get("vals");
            return Float.parseFloat(vals.get("min").toString());
        } catch (Exception e) {}
        return 0f;
    }
    
    public float getMax() {
        try {
            StringMap vals = (StringMap)model.get("vals");
            return Float.parseFloat(vals.get("max").toString());
        } catch (Exception e) {}
        return 0f;
    }
    
    public String getStationID() {
        return stationID;
    }
    
    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    public SiteType getStationType() {
        return stationType;
    }
    
    public void setStationType(SiteType stationType) {
        this.stationType = stationType;
    }

    public CellStyle getStyle() {
        return this.style;
    }

    public StringMap getModel() {
        return this.model;
    }


}
