/*
 * Keeps an in-memory set of active device alarms in step with event bus topics: repository
 * changes, lost connections, image reloads and single alarm updates. initialize must run before
 * any event arrives, because it creates the set and then registers the annotated subscribers;
 * terminate unregisters them and empties the set. Each change pulses ALARMS_UPDATE, or the alarm
 * itself for single alarm updates, so listeners can refresh. The query methods filter the set by
 * origin object, by device, or by the user's selectable targets.
 */
package com.evreto.dream.console.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.types.DeviceAlarm;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.RepoEvent;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.events.ConnectivityEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class OutstandingAlarms implements Initializable {
    
    /**
     * A set, so an alarm equal to one already held is stored once. It stays null until initialize
     * runs.
     */
    private Set<DeviceAlarm> alarms;

    @Override
    public void initialize() throws DreamException {
        // Created before subscribers are registered, so no handler can see a null set.
        this.alarms = Sets.newHashSet();
        
        AnnotationProcessor.process(this);
    }

    @Override
    public void terminate() throws DreamException {
        AnnotationProcessor.unprocess(this);
        this.alarms.clear();        
    }
    
    /**
     * Matches on the alarm's origin object rather than its device; a null ID matches nothing.
     */
    public boolean hasAlarmFor(ID oid) {
        if (oid == null)
            return false;
        
        for (DeviceAlarm alarm : alarms) {
            if (oid.equals(alarm.getOriginID())) {
                return true;
            }
        }
        
        return false;
    }

    public List<DeviceAlarm> getAlarmsByContext() {
        // An alarm is kept only when its device is among the user's selectable targets.
        List<ID> dids = Context.getApplication().getUserContext().getSelectableTargetsIds();
        List<DeviceAlarm> list = Lists.newArrayList();
        for (DeviceAlarm alarm : alarms) {
            if (dids.contains(alarm.getDeviceID())) {
                list.add(alarm);
            }
        }
        
        return list;
    }
    
    public List<DeviceAlarm> getAlarmsByTarget(ID did) {
        List<DeviceAlarm> list = Lists.newArrayList();
        
        if (did == null)
            return list;
        
        for (DeviceAlarm alarm : alarms)
            if (did.equals(alarm.getDeviceID()))
                list.add(alarm);
        
        return list;
    }
    
    @EventTopicSubscriber(topic = "REPO_UPDATE")
    public void handleRepository(String topic, RepoEvent event) {
        // On a reload every alarm is dropped. Added devices then bring theirs back through the
        // isAdded branch.
        if (event.getDevice() == null) { // Repository reloaded, clear alarms
            this.alarms.clear();
        } else if (event.isAdded()) { // Device added or repo loaded
            // The cast assumes added devices are Dream instances.
            Dream device = (Dream)event.getDevice();
            // Add its alarms to the global set
            for (Alarm alarm : device.getAlarms()) {
                alarms.add(alarm.toDeviceAlarm());
            }
        } else { // Device removed
            remove(event.getDevice().getId()); // Remove this device's alarms
        }
        
        BusEvents.pulse(Topics.ALARMS_UPDATE);
    }
    
    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleTargetConnection(String topic, ConnectivityEvent event) {
        // Only loss matters here; a regained connection leaves the set unchanged.
        if (event.isLost()) { // Remove disconnected device alarms
            remove(event.getDeviceID());
            BusEvents.pulse(Topics.ALARMS_UPDATE);
        }
    }
    
    @EventTopicSubscriber(topic = "IMAGE_RELOADED")
    public void handleImage(String topic, ID did) {
        // An unknown device returns early and pulses nothing.
        Dream device = Context.getDevice(did);
        if (device == null)
            return;
        
        // Old alarms of the device are cleared before the reloaded ones are added, so alarms
        // missing from the new image do not linger.
        remove(did);
        for (Alarm alarm : device.getAlarms()) {
            alarms.add(alarm.toDeviceAlarm());
        }
        
        BusEvents.pulse(Topics.ALARMS_UPDATE);
    }
    
    @EventTopicSubscriber(topic = "DEVICE_ALARMS")
    public void handleDeviceAlarms(String topic, DeviceAlarm alarm) {
        // Removal depends on DeviceAlarm equality matching the instance stored when the alarm
        // became active.
        if (! alarm.isActive()) { // Remove inactive alarms
            this.alarms.remove(alarm);
        } else {
            this.alarms.add(alarm);
        }
        
        // Unlike the other handlers, this pulses the alarm object itself rather than
        // ALARMS_UPDATE.
        BusEvents.pulse(alarm);
    }
    
    private void remove(ID did) {
        // The iterator's remove is used so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<DeviceAlarm> it = this.alarms.iterator();
        while (it.hasNext()) {
            if (it.next().getDeviceID().equals(did)) {
                it.remove();
            }
        }        
    }

}
