/*
 * Stands in for the Dream server's location store (LocationService at /rpc/locations): where
 * targets and their objects lie, kept in the state in StubState.
 */
package com.evreto.serverstub;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.LocationService;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.data.ObjectLocation;

import java.util.Collection;
import java.util.List;

public class LocationServiceImpl implements LocationService {

	private final StubState state;

	public LocationServiceImpl(StubState state) {
		this.state = state;
	}

	@Override
	public List<ObjectLocation> getTargetLocations(Collection<ID> dids, Collection<ObjectType> types) throws DreamException {
		List<ObjectLocation> list = Lists.newArrayList();
		for (ObjectLocation location : state.locations.values())
			if (dids.contains(location.getOid().getDeviceID()) && (types == null || types.contains(location.getOid().getType())))
				list.add(location);
		return list;
	}

	@Override
	public List<ObjectLocation> getChildLocationsOf(ID did, ObjectType type) throws DreamException {
		List<ObjectLocation> list = Lists.newArrayList();
		for (ObjectLocation location : state.locations.values())
			if (location.getOid().getDeviceID().equals(did.getDeviceID()) && !location.getOid().equals(did.getDeviceID())
					&& location.getOid().isTypeOf(type))
				list.add(location);
		return list;
	}

	/** The locations whose first point lies inside the polygon (by ray casting). */
	@Override
	public List<ObjectLocation> getLocationsWithin(List<List<Double>> polygon, Collection<ObjectType> types) throws DreamException {
		List<ObjectLocation> list = Lists.newArrayList();
		for (ObjectLocation location : state.locations.values()) {
			if (location.getCoordinates().isEmpty() || types != null && !types.contains(location.getOid().getType()))
				continue;
			double x = location.getLongitude(0), y = location.getLatitude(0);
			boolean inside = false;
			for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
				double xi = polygon.get(i).get(0), yi = polygon.get(i).get(1), xj = polygon.get(j).get(0), yj = polygon.get(j).get(1);
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
					inside = !inside;
			}
			if (inside)
				list.add(location);
		}
		return list;
	}

	@Override
	public ObjectLocation getLocationOf(ID did) throws DreamException {
		return state.locations.get(did.getDeviceID());
	}

	/** The stand-in has no address database. */
	@Override
	public ObjectLocation ip2location(String ip) throws DreamException {
		throw new NoObjectException(String.format("no location known for %s", ip));
	}

	@Override
	public ID allocatePlotID(ID did) throws DreamException {
		ID target = state.target(did).getDeviceID();
		int index = 1;
		while (state.locations.containsKey(new ID(target, IDD.CONTAINER_PLOT, index)))
			index++;
		return new ID(target, IDD.CONTAINER_PLOT, index);
	}

	@Override
	public void storeLocation(ObjectLocation location) throws DreamException {
		state.target(location.getOid().getDeviceID());
		state.locations.put(location.getOid(), location);
	}

	@Override
	public void storeLocations(Collection<ObjectLocation> locations) throws DreamException {
		for (ObjectLocation location : locations)
			storeLocation(location);
	}

	@Override
	public void removeLocationsOf(Collection<ID> oids) throws DreamException {
		for (ID oid : oids)
			state.locations.remove(oid);
	}
}
