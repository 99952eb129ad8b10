/*
 * Records, for each integer target id, the system event types and alarm types a subscriber wants,
 * using two maps of sets. A target counts as subscribed whenever it has a key in either map, even
 * if its sets are empty. Methods that create, clear or remove keys therefore change membership
 * separately from contents. Per-target getters return the stored set itself, while clone builds
 * independent copies.
 */
package com.evreto.server.core;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DeviceSubscription implements Serializable {
	private Map<Integer, Collection<SystemEventType>> events = Maps.newHashMap();
	private Map<Integer, Collection<AlarmType>> alarms = Maps.newHashMap();
	
	public DeviceSubscription() {
		
	}
	
	/**
	 * Copies every set into a new HashSet so that edits to the copy never reach this instance; the
	 * enum values themselves are shared.
	 */
	public DeviceSubscription clone()
	{
		DeviceSubscription s = new DeviceSubscription();
		
		s.events = Maps.newHashMap();
		for (int did : events.keySet()) {
			s.events.put(did, Sets.newHashSet(events.get(did)));
		}
		
		s.alarms = Maps.newHashMap();
		for (int did : alarms.keySet()) {
			s.alarms.put(did, Sets.newHashSet(alarms.get(did)));
		}
		
		return s;
	}
	
	public void subscribe(int did, AlarmType alarm, boolean flag)
	{
		// The entry is created even when flag is false. For example, subscribe(4, a, false) on an
		// empty subscription leaves alarms {4: {}}, and isSubsscribedFor(4) then returns true.
		Collection<AlarmType> aa = alarms.get(did);
		if (aa == null) {
			aa = Sets.newHashSet();
			alarms.put(did, aa);
		}
		
		if (flag)
			aa.add(alarm);
		else
			aa.remove(alarm);
	}
	
	public void subscribe(int did, SystemEventType event, boolean flag)
	{
		Collection<SystemEventType> ee = events.get(did);
		if (ee == null) {
			ee = Sets.newHashSet();
			events.put(did, ee);
		}
		
		if (flag)
			ee.add(event);
		else
			ee.remove(event);
	}	
	
	public void subscribeEvents(int did, Collection<SystemEventType> ee)
	{
		// Both branches store a fresh copy of ee and replace any earlier set, so later changes to
		// the caller's collection do not reach this subscription.
		Collection<SystemEventType> existing = events.get(did);
		if (existing == null) {
			events.put(did, Sets.newHashSet(ee));
		}
		else {
			events.put(did, Sets.newHashSet(ee));
		}
	}
	
	public void subscribeEvents(int did, boolean flag)
	{
		Collection<SystemEventType> ee = events.get(did);
		// With no entry and flag false, nothing is created, unlike subscribe(did, event, false).
		// With an entry, false empties the set but keeps the key, so getTargets still lists the
		// target.
		if (ee == null) {
			if (flag)
				events.put(did, Sets.newHashSet(SystemEventType.values()));
			return;
		}
		
		if (flag)
			ee.addAll(Sets.newHashSet(SystemEventType.values()));
		else
			ee.clear();
	}

	public void subscribeAlarms(int did, Collection<AlarmType> aa)
	{
		Collection<AlarmType> existing = alarms.get(did);
		if (existing == null) {
			alarms.put(did, Sets.newHashSet(aa));
		}
		else {
			alarms.put(did, Sets.newHashSet(aa));
		}
	}
	
	public void subscribeAlarms(int did, boolean flag)
	{
		Collection<AlarmType> aa = alarms.get(did);
		if (aa == null) {
			if (flag)
				alarms.put(did, Sets.newHashSet(AlarmType.values()));
			return;
		}
		
		if (flag)
			aa.addAll(Sets.newHashSet(AlarmType.values()));
		else
			aa.clear();
	}
	
	public void clear()
	{
		events.clear();
		alarms.clear();
	}
	
	/**
	 * Ensures both maps hold a set for did without touching sets that are already present, leaving
	 * the target subscribed to no types.
	 */
	public void subscribe(int did)
	{
		if (!events.containsKey(did)) {
			Collection<SystemEventType> set = Sets.newHashSet();
			events.put(did, set);
		}
		
		if (!alarms.containsKey(did)) {
			Collection<AlarmType> set = Sets.newHashSet();
			alarms.put(did, set);
		}
	}
	
	public void unsubscribe(int did)
	{
		events.remove(did);
		alarms.remove(did);
	}

	public void resubscribe(int did, int newDid)
	{
		// Moves the stored sets to newDid and overwrites any sets newDid already had; a map with
		// no entry for did leaves newDid unchanged. For example, events {5: S} with no alarms
		// becomes events {7: S} after resubscribe(5, 7).
		Collection<SystemEventType> e = events.remove(did);
		if (e != null)
			events.put(newDid, e);
		
		Collection<AlarmType> a = alarms.remove(did);
		if (a != null)
			alarms.put(newDid, a);
	}
	
	public Collection<SystemEventType> getEvents(int did)
	{
		// For an absent target, a new empty set is returned but not stored, so adding to it has no
		// effect. For a present target, the live set is returned and edits to it change the
		// subscription.
		if (!events.containsKey(did))
			return Sets.newHashSet();
		
		return events.get(did);
	}
	
	public Collection<AlarmType> getAlarms(int did)
	{
		if (!alarms.containsKey(did))
			return Sets.newHashSet();
		
		return alarms.get(did);
	}
	
	public boolean isSubsscribedFor(int did)
	{
		return events.containsKey(did) || alarms.containsKey(did);
	}
	
	public Collection<Integer> getTargets()
	{
		Set<Integer> dids = Sets.newHashSet();
		dids.addAll(events.keySet());
		dids.addAll(alarms.keySet());
		return dids;
	}
	
	public Collection<SystemEventType> getUniqueEvents()
	{
		Set<SystemEventType> uniques = Sets.newHashSet();
		// Builds the union over targets with an events key; targets present only in the alarms map
		// add nothing.
		for (int did : events.keySet()) {
			uniques.addAll(getEvents(did));
		}
		
		return uniques;
	}
	
	public boolean isSubsscribedFor(int did, SystemEventType type)
	{
		return getEvents(did).contains(type);
	}
	
	public boolean isSubsscribedFor(int did, AlarmType type)
	{
		return getAlarms(did).contains(type);
	}
	
	/**
	 * Returns the internal map itself, and the setters store the given map without copying, so
	 * callers share state with this instance.
	 */
	public Map<Integer, Collection<SystemEventType>> getEvents() {
		return events;
	}
	public void setEvents(Map<Integer, Collection<SystemEventType>> events) {
		this.events = events;
	}

	public Map<Integer, Collection<AlarmType>> getAlarms() {
		return alarms;
	}
	public void setAlarms(Map<Integer, Collection<AlarmType>> alarms) {
		this.alarms = alarms;
	}
}
