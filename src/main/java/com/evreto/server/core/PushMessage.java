/*
 * Builds a push-notification request as a JsonBag with registration_ids, priority, time_to_live,
 * dry_run, restricted_package_name, a notification map and a data map. The fluent setters return
 * this so they can be chained, and toString renders the bag. Each instance receives an id from a
 * shared counter. The test flag and destination sit outside the bag.
 */
package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.utils.JsonBag;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class PushMessage implements Serializable 
{
	/**
	 * Values meant for setChannel, with the SOUND_ constants below meant for setSound.
	 */
	public static final String CHANNEL_INFO = "spot3-info";
	public static final String CHANNEL_ALARM = "spot3-alarm";
	public static final String CHANNEL_SILENT = "spot3-silent";
	
	public static final String SOUND_INFO = "squeak.wav";
	public static final String SOUND_ALARM = "alarm.wav";

	private JsonBag bag = new JsonBag();
	private boolean test;
	/**
	 * Shared by all instances and advanced under the class lock; being static, it is not part of
	 * the serialized state.
	 */
	private static long counter;
	private long id;
	private String destination = "";
	private Map<String, Object> notification;
	private Map<String, Object> data = Maps.newHashMap();
	
	public PushMessage() {
		// The increment happens under the class lock so that concurrent constructions get distinct
		// ids; the first message built gets id 1.
		synchronized (PushMessage.class) { id = ++counter; }
		bag = new JsonBag();
		bag.append("registration_ids", Lists.newArrayList());		
		bag.append("priority", "high");
		// 60 * 60 * 4 = 14400 seconds. The L suffix keeps the value a long, which matches the Long
		// cast in getTimeToLive.
		bag.append("time_to_live", 60 * 60 * 4L);			// 4 hours
		bag.append("dry_run", false);
		bag.append("restricted_package_name", "");
		
		notification = Maps.newHashMap();
		notification.put("title", "Spot notification");
		notification.put("body", "");
		notification.put("click_action", "FCM_PLUGIN_ACTIVITY");
		notification.put("icon", "fcm_push_icon");
		notification.put("color", "#3a5a7a");
		
		bag.append("notification", notification);
		
		data = Maps.newHashMap();
		bag.append("data", data);	
	}

	@Override
	public String toString() {
		return bag.toString();
	}
	
	public PushMessage setTest(boolean test) {
		this.test = test;
		return this;
	}
	
	public PushMessage addTokens(Collection<String> tokens) {
		bag.append("registration_ids", tokens);
		return this;
	}
	
	public PushMessage setHighPriority(boolean high) {
		bag.append("priority", high ? "high" : "normal");
		return this;
	}
	
	public PushMessage setTimeToLive(long secs) {
		bag.append("time_to_live", secs);
		return this;
	}
	
	public long getTimeToLive() {
		return (Long)bag.get("time_to_live");
	}
	
	public PushMessage setDryRun(boolean dry) {
		bag.append("dry_run", dry);
		return this;
	}

	public PushMessage setRestrictedPackage(String pack) {
		bag.append("restricted_package_name", pack);
		return this;
	}
	
	public PushMessage setTitle(String title) {
		notification.put("title", title);
		return this;
	}
	
	public PushMessage setBody(String body) {
		notification.put("body", body);
		return this;
	}
	
	public PushMessage setSound(String sound) {
		notification.put("sound", sound);
		return this;
	}
	
	/**
	 * Returns null until setSound is called, because the constructor puts no sound key; getChannel
	 * behaves the same way with setChannel.
	 */
	public String getSound() {
		return (String)notification.get("sound");
	}

	public PushMessage setChannel(String channel) {
		notification.put("android_channel_id", channel);
		return this;
	}
	
	public String getChannel() {
		return (String)notification.get("android_channel_id");
	}
	
	public PushMessage setClickAction(String action) {
		notification.put("click_action", action);
		return this;
	}
	
	public PushMessage setParam(String name, Object value) {
		// Values are stored as their toString() text, so a null value throws NullPointerException
		// here.
		data.put(name, value.toString());
		return this;
	}

	public PushMessage setDestination(String destination) {
		// Null becomes an empty string, so getDestination never returns null.
		this.destination = destination != null ? destination : "";
		return this;
	}
	
	public boolean isTest() {
		return test;
	}
	
	public long getID() {
		return id;
	}
	
	public String getMessage() {
		return (String)notification.get("body");
	}
	
	public String getTitle() {
		return (String)notification.get("title");
	}
	
	@SuppressWarnings("unchecked")
	public Collection<String> getTokens() {
		return (Collection<String>)bag.get("registration_ids");
	}
	
	public String getDestination() {
		return destination;
	}
	
	public Map<String, Object> getData() {
		return data;
	}
}
