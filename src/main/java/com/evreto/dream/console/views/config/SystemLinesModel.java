/*
 * Read-only table model that lists the Line objects of the current target's device image, one row
 * per line across eleven columns. activate(true) registers the model's annotated handlers on the
 * event bus and reloads rows for Context.getCurrentTarget(); activate(false) unregisters them.
 * setTarget rebuilds the row list and fires a full data change. getValueAt and getColumnName map
 * each column index to a line property and a localized header. getObjectRow and selectRow treat
 * the list index as the row index, and every cell shares one default style.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SystemLinesModel extends AbstractTableModel implements ConsoleModel, StyleModel, Selectable {
    /**
     * Rows in the order image.getObjects returns them; the list index is the table row index that
     * getObjectRow returns and selectRow reads.
     */
    private List<Line> model = Lists.newArrayList();

    /**
     * Fetched once in the constructor and returned for every cell by getCellStyleAt.
     */
    private CellStyle style;

    private Localizer i18n = Context.getLocalizer();

    public SystemLinesModel() {
        style = Context.getBean(CellStyles.class).getDefaultStyle();
    }

    @Override
    public void activate(boolean activate) {
        if (activate) {
            // Registering happens before the reload, so bus handlers are live by the time the
            // first rows are shown.
            AnnotationProcessor.process(this);
            setTarget(Context.getCurrentTarget());
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public int getObjectRow(ID oid) {
        // Linear scan with equals; the first matching row wins, and an empty list or no match
        // gives -1.
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).getId().equals(oid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void handleStateUpdate(String topic, Object o) {
    }

    /**
     * Rows are not rebuilt here; they change only through setTarget, which activate(true) calls.
     */
    @Override
    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
    }

    public void setTarget(ID deviceID) {
        // Clearing first means a missing image leaves an empty table rather than the previous
        // target's rows.
        model.clear();

        DeviceImage image = Context.getImage(deviceID);

        if (image != null) {
            model.addAll(image.getObjects(Line.class));
        }

        // Fired even when the image is null, so the table drops its old rows.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        // Must match the case labels 0 to 10 in getValueAt and getColumnName.
        return 11;
    }

    @Override
    public int getRowCount() {
        return model.size();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // row must lie in 0..size-1, or the list throws IndexOutOfBoundsException.
        Line line = model.get(row);

        MainValve mv;

        switch (col) {

        case 0:
            return line.getId().getIddIndex();
        case 1:
            return line.getName();
        case 2:
            return line.getValves().size();
        case 3:
            // Presence flags are literal "Yes"/"No" strings, not localized.
            return line.getWaterMeter() == null ? "No" : "Yes";
        case 4:
            mv = line.getMainValve();
            // Returns null when the line has no main valve, so the cell shows empty.
            return mv != null ? mv.getId().getIddIndex() : null;
        case 5:
            WaterSource source = Helper.getDefaultWaterSource(line);
            // The source comes from Helper.getDefaultWaterSource; an empty string is shown when it
            // returns null.
            return source == null ? "" : source.getId().getSid();
        case 6:
            return line.getLocalFertSite() == null ? "No" : "Yes";
        case 7:
            // Position is shown one-based, e.g. position 0 displays as 1; an empty string is shown
            // when there is no central fert site.
            return line.getCentralFertSite() == null ? "" : line.getCentralFertSite().getPosition() + 1;
        case 8:
            return line.getLocalFilterSite() == null ? "No" : "Yes";
        case 9:
            return line.getCentralFilterSite() == null ? "" : line.getCentralFilterSite().getPosition() + 1;
        case 10:
            return line.getPressureMeter() == null ? "No" : "Yes";

        }

        // Reached only for a column outside 0 to 10.
        return null;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return i18n.getString("common.ID");
        case 1:
            return i18n.getString("common.NAME");
        case 2:
            return i18n.getString("common.NOFVALVES");
        case 3:
            // Columns named after an object type take their header from i18n.denum; the others use
            // resource keys.
            return i18n.denum(ObjectType.WATERMETER);
        case 4:
            return i18n.denum(ObjectType.MAINVALVE);
        case 5:
            return i18n.denum(ObjectType.WATERSOURCE);
        case 6:
            return i18n.getString("common.LFERTSITE");
        case 7:
            return i18n.getString("common.CFERTSITE");
        case 8:
            return i18n.getString("common.LFILTERSITE");
        case 9:
            return i18n.getString("common.CFILTERSITE");
        case 10:
            return i18n.denum(ObjectType.PM);
        }
        return null;
    }

    @Override
    public CellStyle getCellStyleAt(int row, int col) {
        return style;
    }

    @Override
    public boolean isCellStyleOn() {
        return true;
    }

    @Override
    public void selectRow(int row) {
        // The Line is cast to DeviceObject before it is pulsed on the event bus.
        BusEvents.pulse((DeviceObject) model.get(row));
    }
}
