/*
 * Builds a read-only, four-column table of flow meters for a device and a set of lines, filtered
 * by two flags for free and virtual meters. The device, lines and flags are stored as fields, and
 * updateModel() rebuilds the whole list from Helper.getWaterMeters using all of them. Each event
 * handler and setter changes part of that state and then rebuilds. A "WATERMETERS" event only
 * repaints. Subscriptions follow activate(true) and activate(false).
 */
package com.evreto.dream.console.views.status.meters;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.models.StatusContextModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FlowMeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class WatermetersModel extends AbstractTableModel implements StatusContextModel, StyleModel, ConsoleModel {
    /**
     * Replaced with a new list on each rebuild; it is cleared in place only in handleSelection.
     */
    private List<FlowMeter> model = new ArrayList<FlowMeter>();
    private CellStyles styles = Context.getBean(CellStyles.class);
    private boolean includeFreeWm;
    private boolean includeVirtualWm;
    private ID deviceID;
    /**
     * Kept as fields so that a flag setter can rebuild for the same device and lines.
     */
    private Collection<ID> lines;
    private Localizer i18n = Context.getBean(Localizer.class);

    public WatermetersModel(boolean includeFreeWm, boolean includeVirtualWm) {
    	this.includeFreeWm = includeFreeWm;
        this.includeVirtualWm = includeVirtualWm;
        deviceID = Context.getCurrentTarget();
        lines = Helper.device2Lines(deviceID);
        updateModel();
    }

    @Override
    public void activate(boolean activate) {
        if (activate) {
            deviceID = Context.getCurrentTarget();
            lines = Helper.device2Lines(deviceID);
            updateModel();
            AnnotationProcessor.process(this);
        } else {
            AnnotationProcessor.unprocess(this);
        }
    }

    @Override
    public int getObjectRow(ID oid) {
        // Linear scan that returns the first matching row, or -1 when the id is absent.
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).getId().equals(oid)){
                return i;
            }
        }
        return -1;
    }

    @Override
    @EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
    public void handleTargetSelection(String topic, ID id) {
        deviceID = id;
        lines = Helper.device2Lines(deviceID);
        updateModel();
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_STATUS_CONTEXT")
    public void handleSelection(String topic, StatusSelectionEvent event) {
        // For a null event the list is emptied and the table refreshed, but deviceID and lines
        // keep their old values. A later setter call therefore rebuilds from the previous
        // selection.
        model.clear();
        if (event == null) {
            fireTableDataChanged();
            return;
        }
        deviceID = event.getDeviceID();
        lines = event.getLines();
        updateModel();
    }

    @Override
    @EventTopicSubscriber(topic = "WATERMETERS")
    public void handleStateUpdate(String topic, Object o) {
        fireTableDataChanged();
    }


    /**
     * Each flag setter rebuilds at once, so the rows change as soon as the flag does.
     */
    public void setIncludeFreeWm(boolean include) {
    	this.includeFreeWm = include;
        updateModel();
    }

    public boolean isIncludeFreeWm() {
        return includeFreeWm;
    }

    public void setIncludeVirtualWm(boolean include) {
    	this.includeVirtualWm = include;
        updateModel();
    }

    public boolean isIncludeVirtualWm() {
    	return includeVirtualWm;
    }

    private void updateModel() {
        model = Helper.getWaterMeters(deviceID, includeFreeWm, includeVirtualWm, lines);
        fireTableDataChanged();
    }

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return "ID";
		case 1:
			return i18n.getString("common.NAME");
		case 2:
			return i18n.getString("common.LOC");
		case 3:
			Dream dream = Context.getDevice();
			// The header is the device's flow units, or blank when there is no device.
			return (dream != null)
					? i18n.denum(dream.getFlowUnits(true))
					: "";
		default:
			return "";
		}
	}

	@Override
	public int getRowCount() {
		if (model == null)
			return 0;
		return model.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows past the end of the list give an empty string rather than null.
		if (row >= model.size()) {
		    return "";
		}

		FlowMeter meter = model.get(row);

		switch (col) {
		case 0:
			return Helper.id2dispay(meter.getId(), false);
		case 1:
		    return meter.getName();
		case 2:
		    // FlowMeter is cast to DeviceObject for the location lookup, as in getSelectedObject.
		    return Helper.getLocationName((DeviceObject)meter);
		case 3:
		    return FloatConverter.toString(meter.getCurrentFlow());
		default:
			return "";
		}
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return styles.getWatermeterStyle();
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	public DeviceObject getSelectedObject(int row) {
		// Negative or out-of-range rows, such as the -1 that rowAtPoint returns for a click
		// outside the rows, give null.
		if (row >= 0 && row < model.size()) {
			return (DeviceObject) model.get(row);
		}
		return null;
	}
}
