package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.Rate;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.DataException;
import com.evreto.server.core.data.Observations;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.data.TObservation;

import java.util.Collection;
import java.util.List;

/**
 * Queries over the logged data. Times are UTC milliseconds; a null filter matches anything.
 */
public interface AnalysisFacade {
	/**
	 * Events of the targets, newest first when desc, with messages in the given locale.
	 */
	List<SystemEvent> querySystemEvents(long from, long until, boolean desc, Collection<ID> dids, List<ID> context,
			List<ID> subcontext, SystemEventSeverity severity, SystemEventFacility facility, String locale) throws DataException;
	List<SystemEvent> querySystemEvents2(String token, long from, long until, boolean desc, List<ID> dids, List<ID> context,
			List<ID> subcontext, SystemEventSeverity severity, SystemEventFacility facility) throws DataException;

	List<Observations> queryPerformanceData(long from, long until, Collection<ID> oids) throws DataException;
	/**
	 * The IDs are object uids, or "valve/fertilizer" uids for a valve's fertilizer.
	 */
	List<Observations> queryObservations2(long from, long until, ID did, List<String> ids) throws DataException;
	/**
	 * One row per time, one column per sensor in the given order.
	 */
	List<TObservation> queryTransposedData(long from, long until, ID did, List<ID> sensors, List<ObservationType> types) throws DataException;

	Consumptions queryWaterConsumptions(long from, long until, Rate rate, ID consumer, boolean perBucket) throws DataException;
	List<Consumptions> queryFertConsumptions(long from, long until, Rate rate, ID consumer) throws DataException;
	List<Consumptions> queryWaterBalance(long from, long until, List<ID> oids) throws DataException;

	List<ProgramLog> queryIrrigationLog(long from, long until, List<ID> pids) throws DataException;
	List<ProgramLog> queryIrrigationLog2(long from, long until, ID did, StartReason start, StopReason stop, ProgramState state) throws DataException;

	List<Bookmark> queryBookmarks(long from, long until, ID did, ID oid) throws DataException;
	/**
	 * Adds the bookmarks, or updates those already stored.
	 */
	void addBookmarks(List<Bookmark> bookmarks) throws DataException;
	void deleteBookmarks(List<Bookmark> bookmarks) throws DataException;
}
