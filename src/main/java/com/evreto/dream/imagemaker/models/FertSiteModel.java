/*
 * Groups the fertilizer channels of one site, central or line-local, together with the site's
 * shared booster output. Channels are created through addFert, which caps their number by device
 * type. Each channel's booster flag feeds back into updateBoosterMap, so the site's booster IO
 * exists whenever any channel uses a booster.
 */
package com.evreto.dream.imagemaker.models;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.imagemaker.ImageEditor;

import java.util.List;

public class FertSiteModel {
	private IOModel booster;
	private List<FertModel> ferts = Lists.newArrayList();
	private boolean central;
	private boolean added;
	
	public boolean isCentral() {
		return central;
	}
	public void setCentral(boolean central) {
		this.central = central;
	}
	public List<FertModel> getFerts() {
		return ferts;
	}	
	/**
	 * Positions are 1-based, and 0 means the channel is not in this site.
	 */
	public int getFertPosition(FertModel fert) {
		for (int i = 0; i < ferts.size(); i++) 
			if (ferts.get(i).equals(fert))
				return i + 1;
		return 0;
	}
	
	public FertModel addFert(boolean withAgitator) {
		// The cap is 6 channels on a Dream device and 4 otherwise, with the device type read from
		// the ImageEditor bean in the context.
		int MAXNOFERTS = (Context.getBean(ImageEditor.class).getDeviceType().isDream() ? 6 : 4);

		if (ferts.size() < MAXNOFERTS) {
			FertModel fert = new FertModel(this);
			fert.setInjector(new IOModel(ObjectType.FERT, true));
			fert.setAdded(true);
			fert.setAgitator(withAgitator);
			ferts.add(fert);
			
			return fert;
		}
		// Returns null when the site is already full, so callers must check the result.
		return null;		
	}
	
	public void removeFert(FertModel fert) {
		// Only channels flagged as added are removed; any other channel stays in the list.
		if (fert.isAdded()) 
			ferts.remove(fert);
	}

	public IOModel getBooster() {
		return booster;
	}
	public void setBooster(IOModel booster) {
		this.booster = booster;
	}	
	public void setBooster(boolean present) {
		if (booster != null && booster.isAdded() && !present)
			booster = null;
		else if (booster == null && present)
			booster = new IOModel(ObjectType.BOOSTER, true);
	}
	
	public void updateBoosterMap() {
		boolean present = false;
		for (FertModel fert : ferts)
			if (fert.isBooster()) {
				present = true;
				break;
			}
		setBooster(present);		
	}
	
	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}	
}
