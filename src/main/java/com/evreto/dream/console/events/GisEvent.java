/*
 * Carries a list of object IDs published on the GIS_SHOW topic.
 */
package com.evreto.dream.console.events;

import com.evreto.commons.types.ID;

import java.util.List;

public class GisEvent {
	private List<ID> objects;

	public GisEvent(List<ID> objects) {
		this.objects = objects;
	}

	public List<ID> getObjects() {
		return objects;
	}
	
	
}
