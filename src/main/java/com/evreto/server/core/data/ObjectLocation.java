package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.GeometryType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Where an object lies: a point, or a polygon built point by point. Each coordinate is a
 * (longitude, latitude) pair. Named properties carry the location's name and the IDs of the
 * objects a polygon holds.
 */
public class ObjectLocation implements Serializable {

	private ID oid;
	private GeometryType type;
	private List<Pair<Double, Double>> coordinates = Lists.newArrayList();
	private Map<String, Object> properties = Maps.newHashMap();

	/**
	 * A point.
	 */
	public ObjectLocation(ID oid, double longitude, double latitude) {
		this.oid = oid;
		this.type = GeometryType.Point;
		addPoint(longitude, latitude);
	}

	/**
	 * A polygon with no points yet.
	 */
	public ObjectLocation(ID oid) {
		this.oid = oid;
		this.type = GeometryType.Polygon;
	}

	public void addPoint(double longitude, double latitude) {
		coordinates.add(new Pair<Double, Double>(longitude, latitude));
	}

	public ID getOid() { return oid; }

	public GeometryType getType() { return type; }

	/**
	 * The live list.
	 */
	public List<Pair<Double, Double>> getCoordinates() { return coordinates; }

	public double getLongitude(int point) {
		return coordinates.get(point).getFirst();
	}

	public double getLatitude(int point) {
		return coordinates.get(point).getSecond();
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * The default when the property is not set.
	 */
	public String getStringProperty(String name, String defaultValue) {
		Object value = properties.get(name);
		return value != null ? value.toString() : defaultValue;
	}

	/**
	 * An empty list when the property is not set.
	 */
	@SuppressWarnings("unchecked")
	public List<ID> getIDsProperty(String name) {
		Object value = properties.get(name);
		return value != null ? Lists.newArrayList((Collection<ID>) value) : Lists.<ID>newArrayList();
	}
}
