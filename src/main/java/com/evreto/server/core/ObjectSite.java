package com.evreto.server.core;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.SiteType;

import java.util.List;

/**
 * A site grouping objects of an image by a site name, such as the sensors of a weather station.
 * A site has no fields of its own: the image builds it from its members, so it is not saved.
 */
public class ObjectSite extends DeviceObject {

	private final String name;
	private final SiteType type;
	private final List<DeviceObject> objects = Lists.newArrayList();

	public ObjectSite(ID id, String name, SiteType type) {
		super(id);
		this.name = name;
		this.type = type;
	}

	@Override
	public String getName() { return name; }

	public SiteType getType() { return type; }

	@Override
	public boolean isSite() { return true; }

	public void addObject(DeviceObject object) { objects.add(object); }

	/** @return the site's objects of the given class, in the order they were added */
	public <T> List<T> getObjects(Class<T> cls) {
		return Lists.newArrayList(getIterable(cls));
	}

	public <T> Iterable<T> getIterable(Class<T> cls) {
		return Iterables.filter(objects, cls);
	}

	@Override
	public String getPath(Object... context) {
		return String.format("sites[%s]", name);
	}
}
