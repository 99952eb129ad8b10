/*
 * Shows a list of observations as a Swing table, one row per observation. Column 0 holds the
 * observation's time, formatted with the pattern given to the constructor, and each later column
 * holds one of its values, titled by the header entry at the same index. setData swaps both lists
 * at once and signals a structure change, so the table rebuilds its columns as well as its rows.
 */
package com.evreto.dream.console.views.analysis;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.data.TObservation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TransposedModel extends AbstractTableModel {

    private List<TObservation> data = new ArrayList<TObservation> ();
    private List<String> header = new ArrayList<String> ();

    private Localizer i18n = Context.getLocalizer();
    private String dtf ="DD-MM-YYYY hh:mm:ss";

    public TransposedModel (String dtf) {
        this.dtf = dtf;
    }

    public void setData(
            List<String> header,
            List<TObservation> data) {
        this.header = header;
        this.data = data;
        fireTableStructureChanged();
    }

    // Model methods...

    @Override
    public int getColumnCount() {
        // One extra column for the time, so a header of three names gives four columns.
        return header.size() + 1;
    }

    @Override
    public String getColumnName(int col) {
        if (col == 0) {
            return i18n.getString("Analysis.common.export.header.time");
        }

        // Later columns are shifted by one into the header, so column 2 reads header index 1.
        return header.get(col - 1);
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public Object getValueAt(int row, int col) {

        // A row past the end of the data gives an empty cell rather than an exception.
        if (row >= data.size()) {
            return "";
        }

        TObservation observation = data.get(row);

        if (col == 0) {
            return AnalysisHelper.deviceTime2string(observation.getTime(), dtf);
        }

        // Value indexes line up with header indexes: column 3 reads value 2.
        float value = observation.getValue(col - 1);

        // A NaN value is shown as an empty cell.
        if (Float.isNaN(value)) {
            return "";
        }

        return FloatConverter.toString(value);
    }
}
