package com.evreto.server.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The objects of one controller, in container and index order. The device itself is not one of
 * them, though looking its ID up gives it. Fields of containers that have no object class are
 * kept apart, so that a saved image keeps them. The objects may be listed on one thread while
 * another loads or rebuilds them.
 */
public class DeviceImage implements Serializable {

	private final Device device;
	private final Map<ID, DeviceObject> objects = new ConcurrentSkipListMap<ID, DeviceObject>();
	private final List<ImageField> otherFields = Lists.newArrayList();

	public DeviceImage(Device device) {
		this.device = device;
	}

	public Device getDevice() { return device; }

	public String getName() { return device.getName(); }

	/** Adds (or replaces) the object of the same ID and attaches it to this image's device. */
	public void addObject(DeviceObject object) {
		object.setDevice(device);
		objects.put(object.getId(), object);
	}

	public void removeObject(ID id) {
		if (id != null) objects.remove(id);
	}

	public void removeObject(DeviceObject object) {
		objects.remove(object.getId());
	}

	/** @return the object of this ID (the device for its own ID), or null */
	@SuppressWarnings("unchecked")
	public <T extends DeviceObject> T getObject(ID id) {
		if (id == null) return null;
		if (id.equals(device.getId())) return (T) device;
		return (T) objects.get(id);
	}

	/** @return the object of this container and index, or null */
	public <T extends DeviceObject> T getObject(int container, int index) {
		return getObject(new ID(device.getId(), container, index));
	}

	public Collection<DeviceObject> getObjects() {
		return objects.values();
	}

	/** @return the objects of a class (or interface), in index order */
	public <T> Set<T> getObjects(Class<T> cls) {
		return Sets.newLinkedHashSet(getIterable(cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends DeviceObject> List<T> getObjects(ObjectType type) {
		List<T> list = Lists.newArrayList();
		for (DeviceObject object : objects.values())
			if (object.isTypeOf(type)) list.add((T) object);
		return list;
	}

	public <T> Iterable<T> getIterable(Class<T> cls) {
		return Iterables.filter(objects.values(), cls);
	}

	public Set<ID> getObjectIDs(ObjectType type) {
		Set<ID> ids = Sets.newLinkedHashSet();
		for (ID id : objects.keySet())
			if (id.isTypeOf(type)) ids.add(id);
		return ids;
	}

	public boolean contains(Class<?> cls) {
		return !Iterables.isEmpty(getIterable(cls));
	}

	public boolean isEmpty() { return objects.isEmpty(); }

	/**
	 * Names the objects by their generated names.
	 * @param all true to rename every object, false to name only those without a name
	 */
	public void generateNames(boolean all) {
		for (DeviceObject object : Lists.newArrayList(objects.values())) {
			String name = object.getNameField() == null ? null : object.getName();
			if (all || name == null || name.trim().isEmpty()) object.generateName();
		}
	}

	/** Moves an object to another index; its ID changes, so it is filed again. */
	public void changeIndex(DeviceObject object, int index) {
		objects.remove(object.getId());
		renumber(object, index);
		objects.put(object.getId(), object);
	}

	/** Gives an object another index: its ID and its fields (nested ones keep their own index under it). */
	public static void renumber(DeviceObject object, int index) {
		object.getId().setIddIndex(index);
		for (ImageField field : object.getImageFields()) {
			if (field.getParentContainer() == 0) field.setObjectIndex(index);
			else field.setParent(field.getParentContainer(), index);
		}
	}

	/** @return the fields of containers without an object class */
	public List<ImageField> getOtherFields() { return otherFields; }
}
