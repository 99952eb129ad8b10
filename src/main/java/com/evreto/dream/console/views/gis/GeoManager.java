/*
 * Records pending edits to map object locations, keyed by object id, and announces each edit to
 * registered listeners. Edits land in three maps (added, moved, deleted); a later edit of the same
 * id replaces the earlier entry, and any edit other than delete cancels a pending delete of that
 * id. Getters hand out snapshots, hasChanges reports whether anything is pending, and save or undo
 * empty all three maps.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.ObjectLocation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;

public class GeoManager {

	/**
	 * Added locations are also put into moved, so the moved list alone covers every location that
	 * needs storing.
	 */
	private Map<ID, ObjectLocation> added = Maps.newHashMap();
	private Map<ID, ObjectLocation> moved = Maps.newHashMap();
	private Map<ID, ObjectLocation> deleted = Maps.newHashMap();
	
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	public static final String PROPERTY_OBJECT_MOVED = "PROPERTY_OBJECT_MOVED";
	public static final String PROPERTY_OBJECTS_DELETED = "PROPERTY_OBJECT_DELETED";
	public static final String PROPERTY_OBJECT_ADDED = "PROPERTY_OBJECT_ADDED";
	public static final String PROPERTY_OBJECT_RENAMED = "PROPERTY_OBJECT_RENAMED";
	public static final String PROPERTY_OBJECT_ASSCOCIATED = "PROPERTY_OBJECT_ASSCOCIATED";
	
	/**
	 * Returns a new list on each call, so callers can change it without touching the map; the
	 * ObjectLocation objects themselves are shared.
	 */
	public List<ObjectLocation> getAdded() {
		return Lists.newArrayList(added.values());
	}
	
	public List<ObjectLocation> getMoved() {
		return Lists.newArrayList(moved.values());
	}
	
	public List<ObjectLocation> getDeleted() {
		return Lists.newArrayList(deleted.values());
	}
	
	/**
	 * added needs no check of its own, because add also puts the location into moved.
	 */
	public boolean hasChanges() {
		return !moved.isEmpty() || !deleted.isEmpty();
	}
	
	public void add(ObjectLocation location) {
		added.put(location.getOid(), location);
		moved.put(location.getOid(), location);
		deleted.remove(location.getOid());
		// The old value is null, so PropertyChangeSupport fires even when the same location is
		// sent twice.
		support.firePropertyChange(PROPERTY_OBJECT_ADDED, null, location);
	}
	
	public void move(ObjectLocation location) {
		moved.put(location.getOid(), location);
		deleted.remove(location.getOid());
		support.firePropertyChange(PROPERTY_OBJECT_MOVED, null, location);
	}
	
	public void rename(ObjectLocation location) {
		moved.put(location.getOid(), location);
		deleted.remove(location.getOid());
		support.firePropertyChange(PROPERTY_OBJECT_RENAMED, null, location);
	}

	public void associate(ObjectLocation location) {
		moved.put(location.getOid(), location);
		deleted.remove(location.getOid());
		support.firePropertyChange(PROPERTY_OBJECT_ASSCOCIATED, null, location);
	}

	public void delete(List<ObjectLocation> locs) {
		List<ID> ids = Lists.newArrayList();
		for (ObjectLocation l : locs) {
			deleted.put(l.getOid(), l);
			ids.add(l.getOid());
		}
		// Drops pending moves of the deleted ids; a later move of one of them takes it out of
		// deleted again.
		moved.keySet().removeAll(ids);
		support.firePropertyChange(PROPERTY_OBJECTS_DELETED, null, locs);
	}
	
	public void save() {
		moved.clear();
		deleted.clear();
		added.clear();
	}
	
	/**
	 * Only forgets the pending sets; locations already changed in memory by callers are not
	 * reverted here.
	 */
	public void undo() {
		moved.clear();
		deleted.clear();
		added.clear();
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.support.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.support.removePropertyChangeListener(listener);
	}
}
