/*
 * Builds the table model for the fertilizer limits grid. setTarget walks the lines of the current
 * device image and creates one FertLimitsRow per valve, for every line that has a local or central
 * fertilization site and at least one valve. It also merges each line's number cell across that
 * line's valves. Cell values, editability, styles and column names come from the rows, while this
 * class supplies the column layout: five fixed columns, then the local and then the central
 * fertilizer columns. The model subscribes to the event bus when it is constructed, so destroy
 * must be called before it is discarded.
 */
package com.evreto.dream.console.views.plan.fertlimits;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DateConverter;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;

import java.sql.Date;
import java.util.List;
import java.util.Set;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class FertLimitsModel extends DefaultSpanTableModel implements ContextSensitiveTableModel, StyleModel {

    /**
     * Largest local fertilizer count among the device's sites; it fixes how many local columns
     * every row has.
     */
    private int nofLocalFerts;
    private int nofCentralFerts;

    /**
     * One entry per displayed valve, in table row order; the cell spans index into this list.
     */
    private List<FertLimitsRow> rows = Lists.newArrayList();

    private EditorContext floatEditor = new EditorContext("Float");
    private EditorContext dateContext = new EditorContext("Date");

    /**
     * Refreshed on every setTarget, so a change of read-only mode takes effect when the model is
     * rebuilt.
     */
    private boolean readOnly = Context.isReadOnly();

    public FertLimitsModel() {

        // Registers handleStateUpdate with the event bus; destroy undoes this.
        AnnotationProcessor.process(this);

        prepare();
    }

    public void destroy() {

        AnnotationProcessor.unprocess(this);
    }

    public void prepare() {

        setTarget(Context.getCurrentTarget());
    }

    @EventTopicSubscriber(topic = "PLAN_FERTLIMITS")
    public void handleStateUpdate(String topic, Object data) {

        // Only repaints from the existing rows; the rows themselves are not rebuilt.
        fireTableDataChanged();
    }

    public void setTarget(ID deviceID) {

        readOnly = Context.isReadOnly();

        // Rows and spans are cleared first so that a retarget never mixes the rows or merged cells
        // of two devices.
        rows.clear();
        removeAllCellSpans();

        //a fertilization site can have a variable number of fertilizers.
        //All rows must have the same number of columns to display, so simply find the maximum
        //number of fertilizers configured amongst the sites of the device.
        nofLocalFerts = Helper.getMaxNofFertsAmongstSites(deviceID, false);
        nofCentralFerts = Helper.getMaxNofFertsAmongstSites(deviceID, true);

        DeviceImage image = Context.getImage(deviceID);
        // Without an image the column counts are still set, so the table shows headers but no
        // rows.
        if (image == null) {
            fireTableDataChanged();
            return;
        }

        // May be null; the rows then lock the date and note columns.
        DreamPrefs prefs = Context.getAdmin().findDreamPrefs(deviceID, false);

        Set<Line> lines = image.getObjects(Line.class);

        int rowCounter = 0;
        for (Line line : lines) {
            if ((line.getLocalFertSite() == null) && (line.getCentralFertSite() == null)) {
                continue;
            }

            List<Valve> valves = line.getValves();
            if (valves.isEmpty()) {
                continue;
            }

            // Merges column 0 down across this line's valves, and must use rowCounter before the
            // loop advances it. For example, a first line with 3 valves spans rows 0 to 2, and a
            // second line with 2 valves starts its span at row 3.
            addCellSpan(new CellSpan(rowCounter, 0, valves.size(), 1));

            for (Valve valve : valves) {
                rows.add(new FertLimitsRow(valve, prefs, FertLimitsRow.nofFixed, nofLocalFerts, nofCentralFerts));
                rowCounter++;
            }
        }

        fireTableDataChanged();
    }

    public Valve getValve(int row) {
        // Returns null for any row outside the list, such as the -1 from a click below the last
        // row.
        if ((row >= 0) && (row < rows.size())) {
            return rows.get(row).getValve();
        }

        return null;
    }

    @Override
    public int getColumnCount() {

        // For example, 5 fixed plus 2 local plus 3 central gives 10 columns, numbered 0 to 9.
        return FertLimitsRow.nofFixed + nofLocalFerts + nofCentralFerts;
    }

    @Override
    public int getRowCount() {
        if (rows == null) {
            return 0;
        }

        return rows.size();
    }

    @Override
    public Class<?> getCellClassAt(int row, int col) {

        // Columns 0 to 2 fall through to null, leaving their class to the table's default.
        if (col >= FertLimitsRow.nofFixed) {
            return Float.class;
        } else if (col == 3) {
            return Date.class;
        } else if (col == 4) {
            return String.class;
        }
        return null;
    }

    @Override
    public ConverterContext getConverterContextAt(int row, int col) {

        if (col >= FertLimitsRow.nofFixed) {
            return FloatConverter.CONTEXT;
        } else if (col == 3) {
            return DateConverter.DATE_CONTEXT;
        }

        return null;
    }

    public EditorContext getEditorContextAt(int row, int col) {

        if (col >= FertLimitsRow.nofFixed) {
            return floatEditor;
        } else if (col == 3) {
            return dateContext;
        }

        return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {

        // Read-only mode overrides the row; otherwise the row decides per column, so fertilizer
        // columns past the valve's own fertilizer count stay locked.
        return (!readOnly) && rows.get(row).isEditable(col);
    }

    @Override
    public Object getValueAt(int row, int col) {

        FertLimitsRow entry = rows.get(row);
        return entry.getValueAt(col);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {

        // Out-of-range rows, such as -1 when Delete is pressed with nothing selected, are ignored.
        if ((row < 0) || (row >= rows.size())) {
            return;
        }

        // mark field as changed and later execute a save fields action
        FieldNotifier.setTopic(Topics.FERT_LIMIT_CHANGED.name());

        FertLimitsRow entry = rows.get(row);
        entry.setValueAt(value, col);

        // Repaints all cells so that the bold style the row sets on the edited cell is shown.
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int col) {

        // Headers come from the first row because every row yields the same names; with no rows
        // every header is null.
        if ((rows == null) || rows.isEmpty()) {
            return null;
        }

        FertLimitsRow entry = rows.get(0);
        if (entry == null) {
            return null;
        }

        return entry.getColumnName(col);
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {

        // Styles are kept per row and per column, so one edited cell can be bolded without
        // touching the others.
        return rows.get(row).getStyle(col);
    }

    @Override
    public boolean isCellStyleOn() {

        return true;
    }

    @Override
    public boolean isCellSpanOn() {

        return true;
    }

    public int getNofFixed() {

        return FertLimitsRow.nofFixed;
    }

    public int getNofLocalFerts() {

        return nofLocalFerts;
    }

    public int getNofCentralFerts() {

        return nofCentralFerts;
    }

}
