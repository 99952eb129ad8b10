/*
 * Stands in for the Dream server's analysis queries (AnalysisFacade at /rpc/analysis): filters the
 * logs held in StubState (seeded ones and those stored or made by commands since) by the query's
 * times, targets, objects and kinds.
 */
package com.evreto.serverstub;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.User;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.Consumption;
import com.evreto.server.core.data.ConsumptionType;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.DataException;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.Observations;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.data.TObservation;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang.LocaleUtils;

public class AnalysisFacadeImpl implements AnalysisFacade {

	private final StubState state;
	private final SystemEventsFactoryImpl factory = new SystemEventsFactoryImpl();

	public AnalysisFacadeImpl(StubState state) {
		this.state = state;
	}

	// events
	// ----------------------------------------------------------------------------------------------

	@Override
	public List<SystemEvent> querySystemEvents(long from, long until, boolean desc, Collection<ID> dids, List<ID> context,
			List<ID> subcontext, SystemEventSeverity severity, SystemEventFacility facility, String locale) throws DataException {
		List<SystemEvent> list = Lists.newArrayList();
		Locale loc = locale == null ? Locale.getDefault() : LocaleUtils.toLocale(locale);
		for (SystemEvent e : state.systemEvents)
			if (e.getTime() >= from && e.getTime() <= until && (dids == null || dids.contains(IDUtils.makeDeviceID(e.getDeviceID())))
					&& matches(context, e.getContext()) && matches(subcontext, e.getSubcontext())
					&& (severity == null || severity == e.getSeverity()) && (facility == null || facility == e.getFacility()))
				list.add(factory.humanize(e, loc));
		list.sort((a, b) -> desc ? Long.compare(b.getTime(), a.getTime()) : Long.compare(a.getTime(), b.getTime()));
		return list;
	}

	private static boolean matches(List<ID> ids, String uid) {
		if (ids == null || ids.isEmpty())
			return true;
		for (ID id : ids)
			if (id.getUid().equals(uid))
				return true;
		return false;
	}

	/** In the language of the session's user. */
	@Override
	public List<SystemEvent> querySystemEvents2(String token, long from, long until, boolean desc, List<ID> dids, List<ID> context,
			List<ID> subcontext, SystemEventSeverity severity, SystemEventFacility facility) throws DataException {
		String locale;
		try {
			locale = state.user(token).getString(User.PrefNames.language);
		} catch (DreamException e) {
			throw new DataException(e.getMessage());
		}
		return querySystemEvents(from, until, desc, dids, context, subcontext, severity, facility, locale);
	}

	// observations
	// ----------------------------------------------------------------------------------------------

	private List<Observation> select(long from, long until, ID did, Predicate<Observation> match) {
		List<Observation> list = Lists.newArrayList();
		for (Observation o : state.observations)
			if (o.getTime() >= from && o.getTime() <= until && did.getDeviceID().getUid().equals(o.getDeviceID()) && match.test(o))
				list.add(o);
		list.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
		return list;
	}

	/** The object's own uid, without a "/qualifier". */
	private static String owner(Observation o) {
		return o.getObjectID().split("/")[0];
	}

	private static List<Observations> byType(ID observed, List<Observation> observations) {
		Map<ObservationType, List<Observation>> types = Maps.newLinkedHashMap();
		for (Observation o : observations) {
			if (!types.containsKey(o.getType()))
				types.put(o.getType(), Lists.<Observation>newArrayList());
			types.get(o.getType()).add(o);
		}
		List<Observations> list = Lists.newArrayList();
		for (Map.Entry<ObservationType, List<Observation>> e : types.entrySet())
			list.add(new Observations(observed, e.getKey(), e.getValue()));
		return list;
	}

	@Override
	public List<Observations> queryPerformanceData(long from, long until, Collection<ID> oids) throws DataException {
		List<Observations> list = Lists.newArrayList();
		for (ID oid : oids)
			list.addAll(byType(oid, select(from, until, oid, o -> owner(o).equals(oid.getUid()))));
		return list;
	}

	@Override
	public List<Observations> queryObservations2(long from, long until, ID did, List<String> ids) throws DataException {
		List<Observations> list = Lists.newArrayList();
		for (String id : ids)
			list.addAll(byType(IDUtils.makeID(did.getDeviceID(), id.split("/")[0]), select(from, until, did, o -> o.getObjectID().equals(id))));
		return list;
	}

	@Override
	public List<TObservation> queryTransposedData(long from, long until, ID did, List<ID> sensors, List<ObservationType> types) throws DataException {
		Map<Long, TObservation> rows = Maps.newTreeMap();
		for (int column = 0; column < sensors.size(); column++) {
			String uid = sensors.get(column).getUid();
			for (Observation o : select(from, until, did, o -> owner(o).equals(uid) && (types == null || types.contains(o.getType())))) {
				if (!rows.containsKey(o.getTime()))
					rows.put(o.getTime(), new TObservation(o.getTime()));
				rows.get(o.getTime()).setValue(column, o.getValue());
			}
		}
		return Lists.newArrayList(rows.values());
	}

	// consumptions
	// ----------------------------------------------------------------------------------------------

	/**
	 * Sums the values into buckets of the rate's step (one bucket for a rate without a step);
	 * without perBucket each bucket holds the running total.
	 */
	private static List<Consumption> buckets(long from, long until, Rate rate, boolean perBucket, List<Observation> observations) {
		long step = rate == null || rate.getStep() == 0 ? until - from + 1 : rate.getStep();
		List<Consumption> buckets = Lists.newArrayList();
		float total = 0;
		for (long start = from; start <= until; start += step) {
			float sum = 0;
			for (Observation o : observations)
				if (o.getTime() >= start && o.getTime() < start + step)
					sum += o.getValue();
			total += sum;
			buckets.add(new Consumption(start, Math.min(start + step, until), perBucket ? sum : total, 0));
		}
		return buckets;
	}

	/** A device consumer sums all its objects. */
	private Predicate<Observation> of(ID consumer, ObservationType type) {
		return o -> o.getType() == type && (consumer.equals(consumer.getDeviceID()) || owner(o).equals(consumer.getUid()));
	}

	@Override
	public Consumptions queryWaterConsumptions(long from, long until, Rate rate, ID consumer, boolean perBucket) throws DataException {
		return new Consumptions(consumer, ConsumptionType.WATER,
				buckets(from, until, rate, perBucket, select(from, until, consumer, of(consumer, ObservationType.WATER_ACC))));
	}

	/** One consumption a fertilizer, told by the "/fertilizer" qualifier of the observations. */
	@Override
	public List<Consumptions> queryFertConsumptions(long from, long until, Rate rate, ID consumer) throws DataException {
		Map<String, List<Observation>> ferts = Maps.newTreeMap();
		for (Observation o : select(from, until, consumer, of(consumer, ObservationType.FERT_ACC))) {
			String fert = o.getObjectID().contains("/") ? o.getObjectID().split("/")[1] : owner(o);
			if (!ferts.containsKey(fert))
				ferts.put(fert, Lists.<Observation>newArrayList());
			ferts.get(fert).add(o);
		}
		List<Consumptions> list = Lists.newArrayList();
		for (Map.Entry<String, List<Observation>> e : ferts.entrySet())
			list.add(new Consumptions(IDUtils.makeID(consumer.getDeviceID(), e.getKey()), ConsumptionType.FERTILIZER,
					buckets(from, until, rate, true, e.getValue())));
		return list;
	}

	@Override
	public List<Consumptions> queryWaterBalance(long from, long until, List<ID> oids) throws DataException {
		List<Consumptions> list = Lists.newArrayList();
		for (ID oid : oids)
			list.add(queryWaterConsumptions(from, until, Rate.None, oid, true));
		return list;
	}

	// program logs
	// ----------------------------------------------------------------------------------------------

	@Override
	public List<ProgramLog> queryIrrigationLog(long from, long until, List<ID> pids) throws DataException {
		List<ProgramLog> list = Lists.newArrayList();
		for (ProgramLog log : state.programLogs)
			if (log.getStartTime() >= from && log.getStartTime() <= until && pids.contains(log.getProgramID()))
				list.add(log);
		return list;
	}

	@Override
	public List<ProgramLog> queryIrrigationLog2(long from, long until, ID did, StartReason start, StopReason stop, ProgramState state)
			throws DataException {
		List<ProgramLog> list = Lists.newArrayList();
		for (ProgramLog log : this.state.programLogs)
			if (log.getStartTime() >= from && log.getStartTime() <= until && log.getProgramID().getDeviceID().equals(did.getDeviceID())
					&& (start == null || start == log.getStartReason()) && (stop == null || stop == log.getStopReason())
					&& (state == null || state == log.getState()))
				list.add(log);
		return list;
	}

	// bookmarks
	// ----------------------------------------------------------------------------------------------

	@Override
	public List<Bookmark> queryBookmarks(long from, long until, ID did, ID oid) throws DataException {
		List<Bookmark> list = Lists.newArrayList();
		for (Bookmark b : state.bookmarks)
			if (b.getTime() >= from && b.getTime() <= until && (did == null || did.getDeviceID().getUid().equals(b.getDeviceID()))
					&& (oid == null || oid.getUid().equals(b.getObjectID())))
				list.add(b);
		return list;
	}

	@Override
	public void addBookmarks(List<Bookmark> bookmarks) throws DataException {
		deleteBookmarks(bookmarks);
		state.bookmarks.addAll(bookmarks);
	}

	/** Bookmarks are the same when they mark the same object of the same device at the same time. */
	@Override
	public void deleteBookmarks(List<Bookmark> bookmarks) throws DataException {
		for (Bookmark b : bookmarks)
			state.bookmarks.removeIf(s -> s.getTime() == b.getTime() && s.getDeviceID().equals(b.getDeviceID())
					&& s.getObjectID().equals(b.getObjectID()));
	}
}
