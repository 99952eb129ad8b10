package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.data.ObjectLocation;

import java.util.Collection;
import java.util.List;

/**
 * Stores where objects lie.
 */
public interface LocationService {
	/**
	 * The locations of the targets' objects of the given types (all for null).
	 */
	List<ObjectLocation> getTargetLocations(Collection<ID> dids, Collection<ObjectType> types) throws DreamException;
	/**
	 * The locations of the given type that belong to the target.
	 */
	List<ObjectLocation> getChildLocationsOf(ID did, ObjectType type) throws DreamException;
	/**
	 * The locations inside the polygon, given as (longitude, latitude) vertices, of the given
	 * types (all for null).
	 */
	List<ObjectLocation> getLocationsWithin(List<List<Double>> polygon, Collection<ObjectType> types) throws DreamException;
	/**
	 * The target's own location, or null when it has none.
	 */
	ObjectLocation getLocationOf(ID did) throws DreamException;
	ObjectLocation ip2location(String ip) throws DreamException;
	/**
	 * A new, unused plot ID of the target.
	 */
	ID allocatePlotID(ID did) throws DreamException;
	void storeLocation(ObjectLocation location) throws DreamException;
	void storeLocations(Collection<ObjectLocation> locations) throws DreamException;
	void removeLocationsOf(Collection<ID> oids) throws DreamException;
}
