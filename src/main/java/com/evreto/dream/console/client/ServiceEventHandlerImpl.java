/*
 * Receives batches of server events and turns each one into changes to the local device
 * repository, the console context and the event bus. handleServiceEvents drops events that name a
 * device outside the DREAM and SAPIR types, then dispatches the rest by topic to the handler
 * methods. These handlers load, reload, rename or re-key devices before pulsing the matching bus
 * topic, so listeners read current data. One SERVICE_UPDATES pulse closes each batch. The Context
 * statics (current target, session id, user context, navigator) are shared with the rest of the
 * console, and several handlers read or change them.
 */
package com.evreto.dream.console.client;

import com.google.common.collect.Sets;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.dream.console.NotificationPolicy;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.PmEvent;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.ServiceEventHandler;
import com.evreto.server.core.Target;
import com.evreto.server.core.events.BroadcastEvent;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.GroupUpdateEvent;
import com.evreto.server.core.events.SequenceEvent;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;
import com.evreto.server.core.events.TargetUpdateEvent;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ServiceEventHandlerImpl implements ServiceEventHandler {

	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Holds the devices the handlers look up, load, remove and re-add; TIMEZONE and NAME target
	 * updates find their device through Context.getDevice instead.
	 */
	@Autowired
	private DeviceRepository repository;
	
	@Autowired
	private ImageHelper imageHelper;

	@Autowired
	private NotificationPolicy notificationPolicy;


	@Override
	public void handleServiceEvents(List<ServiceEvent> events) {
		try {
			for (ServiceEvent event : events) {
				ID did = event.getDid();
				// Events without a device ID pass this filter; only events that name a device of
				// some other type are skipped.
				if ((did != null) && (!did.isPartOf(DeviceType.DREAM)) && (!did.isPartOf(DeviceType.SAPIR))) {
					continue;
				}

				switch (event.getTopic()) {
				case BROADCAST_MESSAGE:
					BusEvents.pulse(ServiceTopic.BROADCAST_MESSAGE.name(), (BroadcastEvent) event.getData());
					break;
				case TARGET_CONNECTION:
					handleConnectivityEvent((ConnectivityEvent) event.getData());
					break;
				case TARGET_UPDATE:
					handleTargetUpdateEvent((TargetUpdateEvent) event.getData());
					break;
				case IMAGE_UPDATES:
					handleImageUpdates((List<StateUpdateEvent>) event.getData());
					break;
				case IMAGE_RELOADED:
					handleImageReload((ID) event.getData());
					break;
				case SEQUENCE_CHANGED:
					handleSequenceChange((SequenceEvent) event.getData());
					break;
				case GROUP_RELOADED:
					handleGroupReload((GroupUpdateEvent) event.getData());
					break;
				// Both system-event topics reach listeners on the single SYSEVENTS topic, with the
				// payload passed unchanged.
				case SYSEVENTS:
				case SYSEVENTLIST:
					BusEvents.pulse(ServiceTopic.SYSEVENTS.name(), event.getData());
					break;
				// Device states are dropped here, without the warning that unknown topics get in
				// the default branch.
				case DEVICE_STATES:
					break;
				case PREFS_UPDATE: {
					// Preferences are re-read from the admin context and attached only when the
					// device is loaded and is a Dream or Sapir; the cast to Dream relies on that
					// check.
					Device device = repository.getDevice(did);
					if ((device != null) && (device.getType().isDreamOrSapir())) {
						DreamPrefs prefs = Context.getAdmin().findDreamPrefs(did, false);
						((Dream)device).setPreferences(prefs);
					}
					break;
				}
				default:
					log.warn(event.getTopic() + " ignored");
				}
			}
			
			// Sent once after the whole batch, even when every event was skipped. An exception in
			// any handler ends the loop, so the rest of the batch and this pulse are lost and only
			// the log records it.
			BusEvents.pulse(Topics.SERVICE_UPDATES);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	

	/**
	 * The whole list is applied to the device of its first entry, so all updates in one batch must
	 * belong to the same device. An empty list or an unknown device drops the batch. Each alarm of
	 * the image that an update flags as an alarm goes out once on DEVICE_ALARMS.
	 */
	protected void handleImageUpdates(List<StateUpdateEvent> updates) {
		if (updates.isEmpty()) {
			return;
		}
		ID did = updates.get(0).getDeviceID();
		Device device = repository.getDevice(did);
		if (device == null) {
			return;
		}
		// States go into the device first, so the image objects read in the loop below already
		// carry them.
		device.updateStates(updates);
		notificationPolicy.pulseUpdates(did, updates);
		Set<ID> alarms = Sets.newHashSet();
		for (StateUpdateEvent update : updates) {
			DeviceObject object = device.getImage().getObject(update.getObjectID());
			// The set add is evaluated last, so only alarm objects enter the set, and its false
			// result for an ID already seen suppresses a second pulse.
			if (update.isAlarm() && object instanceof Alarm && alarms.add(object.getId())) {
				BusEvents.pulse("DEVICE_ALARMS", ((Alarm) object).toDeviceAlarm());
			}
		}
	}



	/**
	 * Reloads the image into the repository and marks the device online before telling listeners;
	 * IDs of other device types are ignored. If loadDevice throws, both setOnline and the pulse
	 * are skipped, so the device keeps its earlier online flag and listeners hear nothing.
	 */
	protected void handleImageReload(ID did) {
		if (! did.getDeviceType().isDreamOrSapir()) {
			return;
		}
		try {
			log.trace(String.format("target %d image reloaded, updating repository", did.getIddIndex()));
			repository.loadDevice(did, true);
			repository.getDevice(did).setOnline(true);
			BusEvents.pulse(ServiceTopic.IMAGE_RELOADED.name(), did);
		} catch (DreamException de) {
			//	a failed reload is ignored
		}
	}



	/**
	 * Lost and gained are checked independently. The TARGET_CONNECTION pulse at the end goes out
	 * for every Dream or Sapir event, including one whose load failed.
	 */
	protected void handleConnectivityEvent(ConnectivityEvent event) {
		ID did = event.getDeviceID();
		if (! did.getDeviceType().isDreamOrSapir()) {
			return;
		}
		if (event.isLost()) {
			Context.getUserContext().refresh(event.getTarget());
			Device device = repository.getDevice(did); 
			if (device != null) {
				device.setOnline(false);
			}
			
			ID currentID = Context.getCurrentTarget();
			Perspective perspective = Context.getCurrentPerspective();
			// Navigates home only when the lost target is the one being viewed and the current
			// perspective cannot work without a connection.
			if (event.isFor(currentID) && ! perspective.canWorkOffline()) {
				Context.getNavigator().home();
			}
		} 
		
		if (event.isGained()) {
			try {
				Target target = event.getTarget();
				Context.getUserContext().refresh(target);
				log.trace(String.format("target %d connected, loading into repository", did.getIddIndex()));
				repository.loadDevice(did, true);
				// The new target becomes current only when Helper.getOnlineTargets() then holds
				// exactly one entry; with two or more entries the current target stays.
				if (Helper.getOnlineTargets().size() == 1) {
					Context.setCurrentTarget(did);
				}
			} catch (DreamException de) {
				log.error("failed loading into repo", de);
			}
		}
		
		BusEvents.pulse(ServiceTopic.TARGET_CONNECTION.name(), event);
	}
	
	/**
	 * Applies a time zone change, serial replacement, removal or rename, then pulses
	 * TARGET_UPDATE. Other types, and a serial replacement for an unknown device, return before
	 * the pulse.
	 */
	protected void handleTargetUpdateEvent(TargetUpdateEvent event) {
		switch (event.getType()) {
			case TIMEZONE: {
				Target target = event.getTarget();
				// TIMEZONE and NAME find the device through Context; TIMEZONE refreshes the user
				// context only when a device is found, while NAME refreshes it regardless.
				Device device = Context.getDevice(target.getDeviceID());
				if (device != null) {
					device.setTimeZone(target.getTimeZone());
					Context.getUserContext().refresh(target);
				}
			} break;
			case SERIAL: {
				// The lookup ID is rebuilt from the old serial that the event carries.
				ID did = new ID(event.getOldSerial());
				Device device = repository.getDevice(did);
				if (device == null) {
					return;
				} else {
					log.info(String.format("serial number of '%s' replaced", device));
					boolean current = (did.equals(Context.getCurrentTarget()));
					// Removal passes the device's ID before it is changed, so it must precede
					// setIddIndex. That same ID object is then changed in place, and the device is
					// re-added under it.
					repository.removeDevice(device.getId());
					device.setSerialNumber(event.getNewSerial());
					device.getId().setIddIndex(event.getNewSerial());
					repository.addDevice(device);
					Context.getApplication().refreshUserContext();
					
					// The flag was taken against the old serial, so the current target is
					// re-pointed at the changed ID.
					if (current) {
						Context.setCurrentTarget(device.getId());
					}
				}
			} break;
			case REMOVE: {
				ID did = event.getDeviceID();
				repository.removeDevice(did);
				Context.getApplication().refreshUserContext();
				
				// Removing the current target leaves no target selected.
				if (did.equals(Context.getCurrentTarget())) {
					Context.setCurrentTarget(null);
				}
			} break;
			case NAME: {
				Target target = event.getTarget();
				Context.getUserContext().refresh(target);
				Device device = Context.getDevice(target.getDeviceID());
				if (device != null) {
					device.setName(target.getName());
				}
			} break;
			default: return;
		}
		BusEvents.pulse(ServiceTopic.TARGET_UPDATE.name(), event);
	}
	

	/**
	 * Changes carrying this session's own sid are skipped, and so are programs whose device has no
	 * image here.
	 */
	public void handleSequenceChange(SequenceEvent event) {
		if (Context.getSid().equals(event.getSid())) {
			return;
		}
		log.trace("handling " + event);
		DeviceImage image = repository.getImage(event.getProgramID().getDeviceID(), false);
		if (image == null) {
			log.warn("no image in my repo for: " + event.getProgramID());
			return;
		}
		switch (event.getModification()) {
		case DELETED:
			image.removeObject(event.getProgramID());
			break;
		case NEW:
		case RESTRUCTURED:
			// A program that cannot be rebuilt from the event fields is removed from the image and
			// reported as DELETED instead of the event's own modification.
			try {
				Program program = imageHelper.createProgram(event.getProgramID(), event.getFields());
				program.setModification(Modification.NONE);
			} catch (DreamException ex) {
				log.warn(ex.getMessage());
				image.removeObject(event.getProgramID());
				BusEvents.pulse(new PmEvent(event.getProgramID(), Modification.DELETED));
				return;
			}
		}
		// Any other modification type is passed on without touching the image.
		BusEvents.pulse(new PmEvent(event.getProgramID(), event.getModification()));
	}



	/**
	 * Rebuilds the valves of a group known to Context and pulses the group; an unknown group ID
	 * does nothing.
	 */
	public void handleGroupReload(GroupUpdateEvent event) {
		ValveGroup group = (ValveGroup) Context.getObject(event.getGroupID());
		if (group != null) {
			imageHelper.recreateValveGroup(group, event.getValves());
			BusEvents.pulse(ServiceTopic.GROUP_RELOADED.name(), group);
		}
	}
	
	
	/**
	 * Moves the device whose index equals the pair's first value to the second value, with the
	 * same steps as the SERIAL case of handleTargetUpdateEvent. The break after the try stops at
	 * the first match, whether or not the move succeeded, and a failure is only logged.
	 */
	protected void handleSerialReplace(Pair<Integer, Integer> pair) {

		for (ID did : repository.listDevices()) {
			if (did.getIddIndex() != pair.getFirst()) {
				continue;
			}
			try {
				Device device = repository.getDevice(did);
				log.info(String.format("serial number of '%s' replaced", device));
				repository.removeDevice(device.getId());
				device.setSerialNumber(pair.getSecond());
				device.getId().setIddIndex(pair.getSecond());
				repository.addDevice(device);
				Context.getApplication().refreshUserContext();
				
				if (did.equals(Context.getCurrentTarget())) {
					Context.setCurrentTarget(device.getId());
				}
			} catch (Exception de) {
				log.error(de.getMessage(), de);
			}
			break;
		}
	}
}
