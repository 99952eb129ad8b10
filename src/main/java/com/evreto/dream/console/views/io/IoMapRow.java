/*
 * Holds one map row: a label, the container's type and ID, and an ordered list of I/O objects.
 * append keeps only IO instances, which is what lets getIoObject cast its result. Column numbering
 * puts the label at 0 and the I/Os at 1 to n.
 */
package com.evreto.dream.console.views.io;

import com.jidesoft.grid.DefaultExpandableRow;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.IO;
import com.evreto.server.core.DeviceObject;

import java.util.ArrayList;
import java.util.List;

public class IoMapRow extends DefaultExpandableRow {

	private String label;
	private ObjectType containerType;
	private List<DeviceObject> ios;
	/**
	 * -1 means no separator; otherwise it is the index of the first I/O added after pinning, e.g.
	 * pinning after 2 I/Os gives 2, before the third I/O.
	 */
	private int ioSeparatorIndex = -1;
	private ID containerId;

	public IoMapRow(String label, ObjectType containerType, ID containerId) {
		this.label = label;
		this.containerType = containerType;
		this.containerId = containerId;
		ios = new ArrayList<>();
	}

	public void append(DeviceObject io) {
		if (io instanceof IO)
			ios.add(io);
	}

	public int getNumberOfColumns() {
		return ios.size() + 1;
	}

	public IO getIoObject(int col) {
		if (col < 0 || col >= ios.size())
			return null;
		return (IO) ios.get(col);
	}

	public int getIoSeparatorIndex() {
		return ioSeparatorIndex;
	}

	public void pinIoSeparatorIndex() {
		ioSeparatorIndex = ios.size();
	}

	/**
	 * Column 0 gives the label, columns 1 to n give the SID of I/O n-1, and anything past the end
	 * gives null.
	 */
	public Object getValueAt(int col) {
		if (col == 0)
			return label;
		if (col > ios.size())
			return null;
		return ios.get(col - 1).getId().getSid();
	}

	public String getLabel() {
		return label;
	}

	public ObjectType getContainerType() {
		return containerType;
	}

	public ID getContainerId() {
		return containerId;
	}

	public List<DeviceObject> getIos() {
		return ios;
	}

	/**
	 * Taken from the first I/O only; null for a row without I/Os.
	 */
	public ID getDeviceID() {
		return ios.isEmpty() ? null : ios.get(0).getDeviceID();
	}

	public boolean isEmpty() {
		return ios.isEmpty();
	}

}
