/*
 * Table model that shows a list of observations, one row per observation and six fixed columns.
 * Times are formatted in the time zone of the device passed to the constructor. Target and object
 * IDs are turned into display names, and the value is rendered according to the observation type.
 * Every cell gets the same default style, and only the observed-object column is declared
 * filterable.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.Observations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.swing.table.AbstractTableModel;

import org.springframework.util.StringUtils;

public class ObservationsModel extends AbstractTableModel implements StyleModel, FilterableModel {
    private List<Observation> data = new ArrayList<>();
    private CellStyles cs = Context.getBean(CellStyles.class);
    private TimeZone timeZone = TimeZone.getDefault();

    public ObservationsModel(Observations observations, ID did) {
        // Replaces the initial empty list with the list held by the observations object, so rows
        // follow that dataset.
        this.data = observations.getDataset();
        // Overrides the JVM default zone set at the field, so times read as device-local.
        this.timeZone = Context.getDeviceTimeZone(did);
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "#";
            case 1:
                return "Observation time";
            case 2:
                return "Observed Target";
            case 3:
                return "Observed object";
            case 4:
                return "Observation type";
            case 5:
                return "Observation value";
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public Object getValueAt(int row, int col) {

        Observation observation = data.get(row);
        switch (col) {
            case 0:
                // One-based numbering, e.g. row 0 shows 1.
                return row + 1;
            case 1:
                return Utils.time2string("DD-MMM-YYYY hh:mm:ss", observation.getTime(), timeZone);
            case 2:
                return Helper.id2dispay(IDUtils.makeDeviceID(observation.getDeviceID()), true);
            case 3:
                String value = observation.getObjectID();
                // The object ID may name a pair, written as two parts separated by "/". For
                // example, "a/b" is shown as the display names of a and b joined by ", ". Any
                // other token count, including a single one, displays the whole raw value as one
                // ID.
                String[] split = StringUtils.tokenizeToStringArray(value, "/");
                if (split.length == 2) { // pair of objects
                    return String.format("%s, %s",
                            Helper.id2dispay(IDUtils.makeID(observation.getDeviceID(), split[0]), false),
                            Helper.id2dispay(IDUtils.makeID(observation.getDeviceID(), split[1]), false));
                } else { // single object
                    return Helper.id2dispay(IDUtils.makeID(observation.getDeviceID(), value), false);
                }
            case 4:
                return observation.getType();
            case 5:
                // DIGITAL values above zero read "ON", and zero or negative values read "OFF".
                // WATER_TIME_ACC values are treated as seconds, truncated to a long and formatted
                // as a time. Other types return the raw number.
                if (observation.getType() == ObservationType.DIGITAL) {
                    return observation.getValue() > 0 ? "ON" : "OFF";
                } else if (observation.getType() == ObservationType.WATER_TIME_ACC) {
                    return Utils.sec2time((long) observation.getValue());
                } else {
                    return observation.getValue();
                }
            default:
                return null;

        }
    }

    @Override
    public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
        // Row and column are ignored, so every cell gets the shared default style.
        return cs.getDefaultStyle();
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }

    @Override
    public Collection<Integer> getFiltrerableColumns() {
        // Only column 3 (observed object) is offered for filtering.
        return Lists.newArrayList(3);
    }
}
