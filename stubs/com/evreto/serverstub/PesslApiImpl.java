/*
 * Stands in for the Dream server's weather stations service (PesslApi at /rpc/pessl). The
 * stand-in is linked to no weather station service: it serves the stations seeded in the
 * state (pessl.json), as that service's JSON.
 */
package com.evreto.serverstub;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.PesslApi;

import java.util.List;
import java.util.Map;

public class PesslApiImpl implements PesslApi {

	private final StubState state;

	public PesslApiImpl(StubState state) {
		this.state = state;
	}

	/** The stations without their sensors. */
	@Override
	public String getStations() throws DreamException {
		List<Map<String, Object>> list = Lists.newArrayList();
		for (Map<String, Object> station : state.pesslStations)
			list.add(withoutSensors(station));
		return new Gson().toJson(list);
	}

	@Override
	public String getStation(String stationID) throws DreamException {
		return new Gson().toJson(withoutSensors(station(stationID)));
	}

	@Override
	public String getSensors(String stationID) throws DreamException {
		return new Gson().toJson(station(stationID).get("sensors"));
	}

	private Map<String, Object> station(String stationID) throws DreamException {
		for (Map<String, Object> station : state.pesslStations)
			if (((Map<?, ?>) station.get("name")).get("original").equals(stationID))
				return station;
		throw new NoObjectException(String.format("no station %s", stationID));
	}

	private static Map<String, Object> withoutSensors(Map<String, Object> station) {
		Map<String, Object> copy = Maps.newLinkedHashMap(station);
		copy.remove("sensors");
		return copy;
	}
}
