/*
 * Models one water source as a list of pump IOs and an optional water meter IO. The counting
 * constructor builds the pumps and meter and marks the source as added, while the empty
 * constructor leaves it not added and with no pumps. setNofPumps resizes the pump list the same
 * way the valve and filter counts are resized.
 */
package com.evreto.dream.imagemaker.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;

import java.util.List;

public class SourceModel {
	private List<IOModel> pumps = Lists.newArrayList();	
	private boolean added;
	private IOModel wm;

	public SourceModel() {		
	}
	
	public SourceModel(int nofPumps, boolean wmPresent) {
		for (int i=0; i<nofPumps; i++)
			pumps.add(new IOModel(ObjectType.PUMP, true));
		if (wmPresent)
			wm = new IOModel(ObjectType.WATERMETER, true);
		added = true;
	}

	public int getNofPumps() {
		return (pumps != null) ? pumps.size() : 0;
	}	
	
	public void setNofPumps(int nof) {
		List<IOModel> list = Lists.newArrayList();
		int nofPumps = getNofPumps();
		if (nof == nofPumps)
			return;
		
		if (nof > nofPumps)
			for (int i=0; i<nof-nofPumps; i++) {
				pumps.add(new IOModel(ObjectType.PUMP, true));
			} 
		else {
			// Shrinking removes the first pumps flagged as added, up to the difference. Others
			// stay, so the count can end above nof.
			for (IOModel pump : pumps) {
				if (pump.isAdded())
					list.add(pump);
				if (list.size() >= nofPumps - nof)
					break;
			}
			pumps.removeAll(list);			
		}
	}

	public boolean isWm() {
		return wm != null;
	}	
	
	public void setWm(IOModel io) {
		wm = io;
	}
	
	/**
	 * Only an added meter is dropped, and a new one is created only when none exists.
	 */
	public void setWm(boolean present) {
		if (wm != null && wm.isAdded() && !present)
			wm = null;
		else if (wm == null && present)
			wm = new IOModel(ObjectType.WATERMETER, true);
	}
	
	public boolean isAdded() {
		return added;
	}

	public List<IOModel> getPumps() {
		return pumps;
	}
	
	public IOModel getWm() {
		return wm;
	}

}
