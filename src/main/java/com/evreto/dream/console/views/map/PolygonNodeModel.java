/*
 * Keeps the IDs bound to a polygon and derives its display state from them. PolygonStates combines
 * the IDs under the irrigation projection into a GenericState, and StateAnimationMap maps that
 * state to the polygon's animation.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.models.PolygonStates;
import com.evreto.server.core.GenericState;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public class PolygonNodeModel extends DefaultDreamNodeModel implements Serializable {

	/**
	 * A linked set drops duplicate IDs and keeps insertion order, so save writes the IDs in the
	 * order they were loaded.
	 */
	private Set<ID> ids = Sets.newLinkedHashSet();
	
	public void setIds(final Collection<ID> ids) {
		this.ids.clear();
		for (ID id : ids) {
			// Only FERT, VALVE and MAINVALVE IDs are kept; any other type is silently dropped.
			if ((id.getType() != ObjectType.FERT) && 
				(id.getType() != ObjectType.VALVE) &&
				(id.getType() != ObjectType.MAINVALVE)) {
				continue;
			}
			this.ids.add(id);
		}
		updateObjectState();
	}
	
	@Override
	public StateAnimationVO getStateAnimation() {
		return StateAnimationMap.getInstance().getStateAnimation(ObjectType.POLYGON, getGenericState());
	}
	
	@Override
	public Collection<ID> getAssociatedObjects() {
		return ids;
	}
	
	public boolean containsId(ID id) {
		return ids.contains(id);
	}

	public GenericState getGenericState() {
		return PolygonStates.getState(ids, PolygonStates.Projection.IRRIGATION);
	}

}
