/*
 * Stands in for the Dream server's data log (Datalog at /rpc/datalog): stores observations,
 * system events and program logs in the state in StubState.
 */
package com.evreto.serverstub;

import com.evreto.server.core.Datalog;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SystemEvent;

import java.util.List;

public class DatalogImpl implements Datalog {

	private final StubState state;

	public DatalogImpl(StubState state) {
		this.state = state;
	}

	@Override
	public void storeObservations(List<Observation> observations) throws DreamException {
		state.observations.addAll(observations);
	}

	/** An event already stored (same device, type and time) is not stored twice. */
	@Override
	public void storeSystemEvents(List<SystemEvent> events) throws DreamException {
		for (SystemEvent event : events)
			if (!state.systemEvents.contains(event))
				state.systemEvents.add(event);
	}

	@Override
	public void storeIrrigationLog(List<ProgramLog> log) throws DreamException {
		state.programLogs.addAll(log);
	}
}
