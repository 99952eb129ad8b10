/*
 * Read-only five-column table model listing the WaterSource objects of the current target's device
 * image. activate(true) registers the model on the event bus and loads rows for
 * Context.getCurrentTarget(); activate(false) unregisters it. setTarget refills the row list and
 * fires a full data change. getValueAt and getColumnName map column indexes to source properties
 * and headers, while getObjectRow and selectRow use the list index as the row index.
 */
package com.evreto.dream.console.views.config;

import com.google.common.collect.Lists;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Selectable;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SystemWsModel extends AbstractTableModel implements ConsoleModel, StyleModel, Selectable {
    /**
     * Row order follows image.getObjects; the list index is the table row index.
     */
    private List<WaterSource> model = Lists.newArrayList();

    private CellStyle style;

    private Localizer i18n = Context.getLocalizer();

    public SystemWsModel() {
        style = Context.getBean(CellStyles.class).getDefaultStyle();
    }

    @Override
    public void activate(boolean activate) {
        if (activate) {
            AnnotationProcessor.process(this);
            // Rows are loaded only after the model is registered, so bus handlers are already
            // live.
            setTarget(Context.getCurrentTarget());
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public int getObjectRow(ID oid) {
        // First row whose ID equals oid; -1 when absent or when the list is empty.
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
     * Rows are not rebuilt here; only setTarget, via activate(true), reloads them.
     */
    @Override
    @EventTopicSubscriber(topic = "CHANGE_TARGET")
    public void handleTargetSelection(String topic, ID id) {
    }

    public void setTarget(ID deviceID) {
        // Cleared first so a missing image yields an empty table instead of stale rows.
        model.clear();

        DeviceImage image = Context.getImage(deviceID);

        if (image != null) {
            model.addAll(image.getObjects(WaterSource.class));
        }

        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        // Must match the case labels 0 to 4 in getValueAt and getColumnName.
        return 5;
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
        WaterSource source = model.get(row);

        switch (col) {
        case 0:
            // The ID column uses getSid.
            return source.getId().getSid();
        case 1:
            return source.getName();
        case 2:
            // All associated line IDs go into one comma-separated text cell via Helper.ids2Csv.
            return Helper.ids2Csv(source.getAssociatedLines());
        case 3:
            // Number of pumps attached to the source.
            return source.getPumps().size();
        case 4:
            // Literal "Yes"/"No", not localized.
            return source.getWaterMeter() == null ? "No" : "Yes";
        }

        // Reached only for a column outside 0 to 4.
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
            return i18n.getString("common.USED");
        case 3:
            return i18n.getString("common.NOFPUMPS");
        case 4:
            return i18n.denum(ObjectType.WATERMETER);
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
        // The WaterSource itself is pulsed on the bus, with no cast.
        BusEvents.pulse(model.get(row));
    }
}
