/*
 * Publishes console events on the EventBus through static overloads, each tying a payload type to
 * a fixed topic named by a Topics constant, so callers pass only the payload. Subscribers get the
 * passed object as the event, and Java overload resolution on the argument's static type picks the
 * topic.
 */
package com.evreto.dream.console.events;

import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.client.ConnectProfile;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ProgressEvent;

import java.util.Locale;

import org.bushe.swing.event.EventBus;
import org.jxmapviewer.viewer.TileFactory;

public class BusEvents {

	/**
	 * Publishes a null payload, so subscribers of a bare pulse must not read the event object.
	 */
	public static void pulse(Topics event) {
		EventBus.publish(event.name(), null);
	}

	public static void pulse(Topics event, Object context) {
		EventBus.publish(event.name(), context);
	}

	/**
	 * The topic string must match the subscriber's registered topic exactly.
	 */
	public static void pulse(String event, Object context) {
		EventBus.publish(event, context);
	}

	public static void pulse(LayoutEvent event) {
		EventBus.publish(Topics.UPDATE_LAYOUT.name(), event);
	}

	/**
	 * Perspective payloads share the NAVIGATION topic with NavigationEvent below, so those
	 * subscribers may get either type.
	 */
	public static void pulse(Perspective event) {
		EventBus.publish(Topics.NAVIGATION.toString(), event);
	}

	public static void pulse(NavigationEvent event) {
		EventBus.publish(Topics.NAVIGATION.name(), event);
	}
	
	public static void pulse(LifecycleEvent event) {
		EventBus.publish(Topics.LIFECYCLE.name(), event);
	}

	public static void pulse(ConnectProfile event) {
		EventBus.publish(Topics.CONNECTION_PROFILE.name(), event);
	}

	public static void pulse(ProgressEvent event) {
		EventBus.publish(Topics.INITIALIZATION.name(), event);
	}
	
	public static void pulse(User event) {
		EventBus.publish(Topics.USER_CHANGED.name(), event);
	}
	
	public static void pulse(Target event) {
		EventBus.publish(Topics.CHANGE_TARGET.name(), event);
	}
	
	public static void pulse(PmEvent event) {
		EventBus.publish(Topics.PROGRAMS.name(), event);
	}
	
	/**
	 * OBJECT_SELECTED carries a DeviceObject here or an ID below, so its subscribers must check
	 * the payload type.
	 */
	public static void pulse(DeviceObject event) {
		EventBus.publish(Topics.OBJECT_SELECTED.name(), event);
	}

	public static void pulse(ID oid) {
		EventBus.publish(Topics.OBJECT_SELECTED.name(), oid);
	}
	
	public static void pulse(Locale event) {
		EventBus.publish(Topics.CHANGE_LOCALE.name(), event);
	}

	public static void pulse(ImageWizardEvent event) {
		EventBus.publish(Topics.IMAGE_WIZARD.name(), event);
	}

	public static void pulse(StatusSelectionEvent event) {
		EventBus.publish(Topics.CHANGE_STATUS_CONTEXT.name(), event);
	}

	/**
	 * Publishes a null payload to DASHBOARD_UPDATES.
	 */
	public static void dashboardChanged() {
		EventBus.publish(Topics.DASHBOARD_UPDATES.name(), null);
	}

	public static void pulse(DeviceAlarm event) {
		EventBus.publish(Topics.ALARMS_UPDATE.name(), event);
	}

	public static void pulse(RepoEvent event) {
		EventBus.publish(Topics.REPO_UPDATE.name(), event);
	}

	public static void pulse(TileFactory factory) {
		EventBus.publish(Topics.CHANGE_TILES.name(), factory);
	}
	
	public static void pulse(GisEvent event) {
		EventBus.publish(Topics.GIS_SHOW.name(), event);
	}
	
}
