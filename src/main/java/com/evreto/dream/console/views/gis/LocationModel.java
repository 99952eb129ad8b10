package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.ObjectLocation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The located objects of the loaded targets and which of them the filter hides. Each change is
 * told to the listeners: PROPERTY_OBJECTS_CHANGED, PROPERTY_OBJECT_ADDED (the location),
 * PROPERTY_OBJECT_REMOVED (the locations), PROPERTY_FILTER_ADD (the ids hidden),
 * PROPERTY_FILTER_REMOVE (the ids shown) and PROPERTY_FILTER_CHANGED.
 */
public class LocationModel {
	private Map<ID, ObjectLocation> locations = Maps.newLinkedHashMap();
	private Set<ID> loadedDevices = Sets.newHashSet();
	private ObjectFilter filter;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public LocationModel(ObjectFilter filter) {
		this.filter = filter;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/**
	 * Replaces all locations with those of the given targets.
	 */
	public void set(List<ObjectLocation> list, List<ID> dids) {
		locations.clear();
		for (ObjectLocation l : list) {
			locations.put(l.getOid(), l);
		}
		loadedDevices = Sets.newHashSet(dids);
		support.firePropertyChange("PROPERTY_OBJECTS_CHANGED", null, list);
	}

	public boolean isDeviceLoaded(ID did) {
		return loadedDevices.contains(did);
	}

	/**
	 * A new location is shown even if the filter hid its object.
	 */
	public void add(ObjectLocation location) {
		locations.put(location.getOid(), location);
		filter.show(Lists.newArrayList(location.getOid()));
		support.firePropertyChange("PROPERTY_OBJECT_ADDED", null, location);
	}

	public void remove(List<ObjectLocation> list) {
		for (ObjectLocation l : list) {
			locations.remove(l.getOid());
		}
		support.firePropertyChange("PROPERTY_OBJECT_REMOVED", null, list);
	}

	/**
	 * Null when the object has no location.
	 */
	public ObjectLocation getOne(ID id) {
		return id != null ? locations.get(id) : null;
	}

	public List<ObjectLocation> getAll() {
		return Lists.newArrayList(locations.values());
	}

	/**
	 * The locations of those ids that have one.
	 */
	public List<ObjectLocation> getAll(Collection<ID> ids) {
		List<ObjectLocation> list = Lists.newArrayList();
		for (ID id : ids) {
			if (locations.containsKey(id)) {
				list.add(locations.get(id));
			}
		}
		return list;
	}

	public List<ID> getAllIds() {
		return Lists.newArrayList(locations.keySet());
	}

	/**
	 * The locations the filter does not hide.
	 */
	public List<ObjectLocation> getFiltered() {
		List<ObjectLocation> list = Lists.newArrayList();
		for (ObjectLocation l : locations.values()) {
			if (!filter.isHidden(l.getOid())) {
				list.add(l);
			}
		}
		return list;
	}

	public List<ID> getFilteredIds() {
		List<ID> ids = Lists.newArrayList();
		for (ObjectLocation l : getFiltered()) {
			ids.add(l.getOid());
		}
		return ids;
	}

	public void filterAdd(List<ID> ids) {
		filter.hide(ids);
		support.firePropertyChange("PROPERTY_FILTER_ADD", null, ids);
	}

	public void filterRemove(List<ID> ids) {
		filter.show(ids);
		support.firePropertyChange("PROPERTY_FILTER_REMOVE", null, ids);
	}

	/**
	 * Hides exactly the given ids.
	 */
	public void filterReset(List<ID> hidden) {
		filter.clear();
		filter.hide(hidden);
		support.firePropertyChange("PROPERTY_FILTER_CHANGED", null, hidden);
	}

	/**
	 * Hides exactly the given ids among the objects of one target; other targets keep their
	 * filter.
	 */
	public void filterReset(ID did, List<ID> hidden) {
		List<ID> ofDevice = Lists.newArrayList();
		for (ID id : locations.keySet()) {
			if (did.equals(id.getDeviceID())) {
				ofDevice.add(id);
			}
		}
		filter.show(ofDevice);
		filter.hide(hidden);
		support.firePropertyChange("PROPERTY_FILTER_CHANGED", null, hidden);
	}

	/**
	 * Shows only the given ids.
	 */
	public void filterInvertedReset(List<ID> visible) {
		List<ID> hidden = getAllIds();
		hidden.removeAll(visible);
		filter.clear();
		filter.hide(hidden);
		support.firePropertyChange("PROPERTY_FILTER_CHANGED", null, hidden);
	}
}
