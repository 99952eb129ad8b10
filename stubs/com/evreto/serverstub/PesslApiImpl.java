/*
 * Stands in for the Dream server's weather stations service (PesslApi at /rpc/pessl). The
 * stand-in is linked to no weather station service, so it lists no stations and refuses the
 * others.
 */
package com.evreto.serverstub;

import com.evreto.server.core.DreamException;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.PesslApi;

public class PesslApiImpl implements PesslApi {

	@Override
	public String getStations() throws DreamException {
		return "[]";
	}

	@Override
	public String getStation(String stationID) throws DreamException {
		throw new NoObjectException(String.format("no station %s", stationID));
	}

	@Override
	public String getSensors(String stationID) throws DreamException {
		throw new NoObjectException(String.format("no station %s", stationID));
	}
}
