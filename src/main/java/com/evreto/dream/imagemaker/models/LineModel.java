/*
 * Models one irrigation line: its valves, main valve and water source numbers, optional water and
 * pressure meters, and links to its local and central fert and filter sites. setNofValves grows or
 * shrinks the valve list and returns the valves it changed so the caller can act on them. The site
 * setters mark each linked site as central or local.
 */
package com.evreto.dream.imagemaker.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;

import java.util.List;

public class LineModel {	
	private List<IOModel> valves = Lists.newArrayList();	
	private int mainValve;
	private int waterSource;
	private IOModel waterMeter;
	private IOModel pressMeter;
	private FertSiteModel localFertSite;
	private FilterSiteModel localFilterSite;
	private FertSiteModel centralFertSite;
	private FilterSiteModel centralFilterSite;
	private boolean added;
	
	public int getNofValves() {
		return valves.size();
	}
	/**
	 * When growing, each new valve gets a contact IO if flowControl is true, and the returned list
	 * holds the new valves. When shrinking, it removes the first valves flagged as added, up to
	 * the difference, and returns them; for example, 5 valves set to 3 removes and returns the
	 * first two added valves. An unchanged count returns an empty list.
	 */
	public List<IOModel> setNofValves(int nof, boolean flowControl) {
		List<IOModel> list = Lists.newArrayList();
		int nofValves = getNofValves();
		if (nof == nofValves)
			return list;
		
		if (nof > nofValves)
			for (int i=0; i<nof-nofValves; i++) {
				IOModel valve = new IOModel(ObjectType.VALVE, true);
				valve.setContact(flowControl);
				valves.add(valve);
				list.add(valve);
			} 
		else {
			for (IOModel valve : valves) {
				if (valve.isAdded())
					list.add(valve);
				if (list.size() >= nofValves - nof)
					break;
			}
			valves.removeAll(list);			
		}
		return list;
	}	
	
	public int getMainValve() {
		return mainValve;
	}
	public void setMainValve(int mainValve) {
		this.mainValve = mainValve;
	}
	/**
	 * Keeps the main valve number pointing at the same valve after a removal. Main valve 4 with
	 * valve 2 removed becomes 3, and a main valve at or below the removed number stays as it is.
	 */
	public void shiftRemovedMainValve(int removedValve) {		
		if (mainValve > removedValve)
			mainValve -= 1;
	}
	
	public int getWaterSource() {
		return waterSource;
	}
	public void setWaterSource(int waterSource) {
		this.waterSource = waterSource;
	}
	
	/**
	 * Only a meter flagged as added is dropped, and a new one is created only when none exists.
	 */
	public void setWaterMeter(boolean present) {
		if (waterMeter != null && waterMeter.isAdded() && !present)
			waterMeter = null;
		else if (waterMeter == null && present)
			waterMeter = new IOModel(ObjectType.WATERMETER, true);
	}
	
	public void setPressMeter(boolean present) {
		if (pressMeter != null && pressMeter.isAdded() && !present)
			pressMeter = null;
		else if (pressMeter == null && present)
			pressMeter = new IOModel(ObjectType.PM, true);
	}
	
	public FertSiteModel getLocalFertSite() {
		return localFertSite;
	}
	/**
	 * Linking a site here clears its central flag while the central setters set it, so a site
	 * object linked both ways keeps the flag from whichever setter ran last.
	 */
	public void setLocalFertSite(FertSiteModel site) {
		this.localFertSite = site;
		if (localFertSite != null)
			localFertSite.setCentral(false);
	}
	
	public FilterSiteModel getLocalFilterSite() {
		return localFilterSite;
	}
	public void setLocalFilterSite(FilterSiteModel site) {
		this.localFilterSite = site;
		if (localFilterSite != null)
			localFilterSite.setCentral(false);
	}
	
	public FertSiteModel getCentralFertSite() {
		return centralFertSite;
	}
	public void setCentralFertSite(FertSiteModel site) {
		this.centralFertSite = site;		
		if (centralFertSite != null)
			centralFertSite.setCentral(true);
	}
	public FilterSiteModel getCentralFilterSite() {
		return centralFilterSite;
	}
	public void setCentralFilterSite(FilterSiteModel site) {	
		this.centralFilterSite = site;		
		if (centralFilterSite != null)
			centralFilterSite.setCentral(true);
	}
	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}
	public List<IOModel> getValves() {
		return valves;
	}
	public void setValves(List<IOModel> valves) {
		this.valves = valves;
	}
	public IOModel getWaterMeter() {
		return waterMeter;
	}
	public void setWaterMeter(IOModel waterMeter) {
		this.waterMeter = waterMeter;
	}
	
	public IOModel getPressureMeter() {
		return pressMeter;
	}
	public void setPressureMeter(IOModel pressMeter) {
		this.pressMeter = pressMeter;
	}
}
