/*
 * Holds one node of the I/O tree table: either a plain label row with no device object, or a row
 * for a device object. getValueAt fills the ten columns of SystemIoTreeTableModel. It shows only
 * the label or the ID for label rows and non-I/O rows, and the full wiring details for I/O
 * objects, looking up the interface card separately in each column.
 */
package com.evreto.dream.console.views.config;

import com.jidesoft.grid.DefaultExpandableRow;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;

public class SystemIoRow extends DefaultExpandableRow {

	private DeviceObject deviceObject;
	private String label;
	private Localizer i18n = Context.getLocalizer();
	
	public SystemIoRow(String label, DeviceObject deviceObject) {

		this.deviceObject = deviceObject;
		this.label = label;

	}

	public ID getDeviceObjectID() {
		
		if (deviceObject != null) return deviceObject.getId();
		
		return null;
		
	}
	
	
	public DeviceObject getDeviceObject() {
		return deviceObject;
	}
	
	
	public String getLabel() {
		return label;
	}

	
	public Object getValueAt(int columnIndex) {

		// Label-only rows show their text in the tree column and leave every other column empty.
		if (deviceObject == null) return columnIndex == 0 ? label : null;
		
		// Device objects that are not I/O show only their formatted ID in column 0.
		if (!(deviceObject instanceof IO)) return columnIndex == 0 ? Helper.id2dispay(deviceObject.getId(), false) : null;
		
		IO io = (IO)deviceObject;
		
		switch (columnIndex) {
			case 0: return Helper.id2dispay(deviceObject.getId(), false);
			case 1: return io.getId().getType();
			case 2: return io.isOutput() ? i18n.getString("common.OUT") : i18n.getString("common.IN");
			case 3: return deviceObject.getName();
			case 4: return Helper.ids2Csv(((DeviceObject)io).getAssociatedLines());
			case 5: {
				Interface card = Helper.getInterfaceCard(io);
				return card == null ? "-" : card.getType().toString();
			}	
			case 6: {
				Interface card = Helper.getInterfaceCard(io);
				return card == null ? "-" : card.getAddress();
			}	
			case 7: {
				Interface card = Helper.getInterfaceCard(io);
				// The RTU number appears only when the card type reports isRtuable; otherwise the
				// column shows "-".
				return card == null || !card.getType().isRtuable() ? "-" : io.getRtuNumber();
			}	
			case 8: {
				Interface card = Helper.getInterfaceCard(io);
				// Plug number 0 shows as "-"; for example, plug 2 on an RTU-capable card shows 2.
				return card == null || !card.getType().isRtuable() ? "-" : io.getPlugNumber() == 0 ? "-" : io.getPlugNumber();
			}	
			case 9: {
				Interface card = Helper.getInterfaceCard(io);
				// The I/O number shows whenever the I/O has an interface card, whatever the card
				// type.
				return card == null ? "-" : io.getIoNumber();
			}	
            default: return null;
		}
		
	}
	
		
}
