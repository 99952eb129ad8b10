package com.evreto.server.core;

/**
 * The weather stations service, answering in JSON.
 */
public interface PesslApi {
	String getStations() throws DreamException;
	String getStation(String stationID) throws DreamException;
	String getSensors(String stationID) throws DreamException;
}
