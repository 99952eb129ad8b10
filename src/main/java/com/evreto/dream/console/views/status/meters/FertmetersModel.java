/*
 * Builds a read-only, three-column table of fertilizer meters for a device, grouped by fert site,
 * where the site cell spans all of that site's meters. populate() is the single rebuild path: it
 * clears the rows and spans, then appends each non-empty site's meters in order, so row indices
 * and span offsets stay in step. Rebuilds happen on construction, on activate(true), and on bus
 * events for a target change, an image reload or a status-context change. A "FERTMETERS" event
 * only repaints the rows. Event subscriptions start with activate(true) and stop with
 * activate(false); the constructor alone does not subscribe.
 */
package com.evreto.dream.console.views.status.meters;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.events.StatusSelectionEvent;
import com.evreto.dream.console.models.StatusContextModel;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.springframework.util.StringUtils;

public class FertmetersModel extends DefaultSpanTableModel implements StatusContextModel, StyleModel, ConsoleModel {
	/**
	 * Row i of the table is model.get(i), in the order populate() appended the meters.
	 */
	private List<FertMeter> model = new ArrayList<FertMeter>();
	private ID deviceID;
	private CellStyles styles = Context.getBean(CellStyles.class);
	private Localizer i18n = Context.getBean(Localizer.class);

	private boolean showNames;

	public FertmetersModel() {
		// Fills the table from the current target right away, but no bus events arrive until
		// activate(true) is called.
		deviceID = Context.getCurrentTarget();
		populate(deviceID, Helper.device2Lines(deviceID));
	}

	@Override
	public void activate(boolean activate) {
		if (activate) {
			deviceID = Context.getCurrentTarget();
			populate(deviceID, Helper.device2Lines(deviceID));
			AnnotationProcessor.process(this);
		} else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@Override
	public int getObjectRow(ID oid) {
		for (int i = 0; i < model.size(); i++) {
			FertMeter fm = model.get(i);
			if (fm != null && fm.getId().equals(oid)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	@EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID id) {
		populate(id, Helper.device2Lines(id));
	}

	@Override
	@EventTopicSubscriber(topic = "CHANGE_STATUS_CONTEXT")
	public void handleSelection(String topic, StatusSelectionEvent event) {
		// A null event clears the table, because populate(null, null) skips the site lookup and
		// leaves the list empty.
		if (event != null) {
			populate(event.getDeviceID(), event.getLines());
		} else {
			populate(null, null);
		}
	}

	@Override
	@EventTopicSubscriber(topic = "FERTMETERS")
	public void handleStateUpdate(String topic, Object o) {
		// The row list is kept; getValueAt reads each meter's current flow when the cell is drawn,
		// so repainting is enough to show new readings.
		fireTableDataChanged();
	}

	public boolean isCellSpanOn() {
		return true;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return i18n.getString("common.SITE");
		case 1:
			return i18n.getString("common.FERT");
		case 2:
			// The flow column header comes from the device's flow units and is blank when there is
			// no device.
			Dream dream = Context.getDevice();
			return (dream != null)
					? i18n.denum(dream.getFlowUnits(false))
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
	public Object getValueAt(int row, int col) {
		// Rows past the end of the list, and meters or fertilizers that are null, give an empty
		// cell.
		if (row >= model.size()) {
			return null;
		}

		FertMeter meter = model.get(row);
		if (meter == null){
			return null;
		}
		Fertilizer fert = meter.getFertilizer();
		if (fert == null){
			return null;
		}

		switch (col) {
		case 0:
			return Helper.getLocationName(fert);
		case 1:
			// With names on, the cell shows the sid alone when the name is empty, otherwise "sid
			// (name)". Without names it shows the 1-based position, so position 0 shows as 1.
			if (showNames) {
				return 	
						StringUtils.isEmpty(meter.getName()) 
						? meter.getId().getSid() 
						: String.format("%s (%s)", meter.getId().getSid(), meter.getName());
			}
			return fert.getPosition() + 1;
		case 2:
			return FloatConverter.toString(meter.getCurrentFlow());
		default:
			return null;
		}
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return styles.getFertmetersStyle();
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	public DeviceObject getSelectedObject(int row) {
		if (row >= 0 && row < model.size()) {
			return model.get(row);
		}
		return null;
	}

	public void populate(ID deviceID, Collection<ID> lines) {
		model.clear();
		removeAllCellSpans();

		// rowCounter is the first row of the next site. For example, a site with 2 meters spans
		// rows 0-1, and a following site with 3 meters starts at row 2 and spans 3 rows.
		int rowCounter = 0;
		if (deviceID != null) {
			for (FertSite site : Helper.getFertSites(deviceID, lines)) {
				List<FertMeter> fms = site.getFertMeters();
				// Sites with no meters are skipped, so no span of zero height is added and
				// rowCounter does not move.
				if (!fms.isEmpty()) {
					// the site column spans all meters of the site
					addCellSpan(new CellSpan(rowCounter, 0, fms.size(), 1));
					model.addAll(fms);
					rowCounter += fms.size();
				}
			}
		}
		fireTableDataChanged();
	}

	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
		if (!model.isEmpty()) {
			// Skipped when empty, since the range would be 0 to -1.
			fireTableRowsUpdated(0, model.size() - 1);
		}
	}

}
