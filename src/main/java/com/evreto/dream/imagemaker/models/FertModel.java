/*
 * Holds one fertilizer channel of a site: its injector, an optional fertilizer meter and agitator,
 * and a booster flag. The channel keeps a reference back to its owning site. Changing the booster
 * flag makes that site recompute whether it needs a booster output.
 */
package com.evreto.dream.imagemaker.models;

import com.evreto.commons.types.ObjectType;

public class FertModel {
	private FertSiteModel site;
	private IOModel injector;
	private IOModel fertMeter;
	private IOModel agitator;
	private boolean added;	
	private boolean booster;
	private boolean usesBooster;
	
	public FertModel(FertSiteModel site) {
		this(site, false);
	}
	
	public FertModel(FertSiteModel site, boolean usesBooster) {
		this.site = site;
		this.usesBooster = usesBooster; 
	}
	
	public FertSiteModel getSite() {
		return site;
	}
	
	public boolean isFertMeter() {
		return fertMeter != null;
	}
	
	/**
	 * Turning presence off drops the meter only if it is flagged as added, and a meter without
	 * that flag is kept. Turning it on creates a new added meter only when none exists yet.
	 */
	public void setFertMeter(boolean present) {
		if (fertMeter != null && fertMeter.isAdded() && !present)
			fertMeter = null;			
		else if (fertMeter == null && present)
			fertMeter = new IOModel(ObjectType.FERTMETER, true);
	}
		
	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}
	
	public IOModel getFertMeter() {
		return fertMeter;
	}
	public void setFertMeter(IOModel fertMeter) {
		this.fertMeter = fertMeter;
	}
	public void setSite(FertSiteModel site) {
		this.site = site;
	}
	public IOModel getInjector() {
		return injector;
	}
	public void setInjector(IOModel injector) {
		this.injector = injector;
	}
	public IOModel getAgitator() {
		return agitator;
	}
	public void setAgitator(IOModel agitator) {
		this.agitator = agitator;
	}	
	public void setAgitator(boolean present) {
		if (agitator != null && agitator.isAdded() && !present)
			agitator = null;
		else if (agitator == null && present)
			agitator = new IOModel(ObjectType.AGITATOR, true);
	}	
	public boolean isBooster() {
		return booster;
	}
	/**
	 * site must be set, because right after the flag changes the site rebuilds its booster IO from
	 * all of its channels.
	 */
	public void setBooster(boolean booster) {
		this.booster = booster;
		site.updateBoosterMap();
	}
	public boolean isUsesBooster() {
		return usesBooster;
	}
}
