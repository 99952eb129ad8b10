package com.evreto.server.core;

import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SystemEvent;

import java.util.List;

/**
 * Stores logged data.
 */
public interface Datalog {
	void storeObservations(List<Observation> observations) throws DreamException;
	void storeSystemEvents(List<SystemEvent> events) throws DreamException;
	void storeIrrigationLog(List<ProgramLog> log) throws DreamException;
}
