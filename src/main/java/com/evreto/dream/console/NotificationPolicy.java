package com.evreto.dream.console;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;
import com.evreto.server.core.events.NotificationRule;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Controls the application-wide rules for when individual views shall be updated/notified.
 */
public class NotificationPolicy implements Initializable {
	
	/** The list of configured notification rules */
	private List<NotificationRule> rules = Lists.newArrayList();
	
	/** Current perspective we are in */
	private Perspective perspective = Perspective.WELCOME;
	
	/**
	 * pulseUpdates reads this to decide whether updates from a device other than the current
	 * target still pass.
	 */
	@EventTopicSubscriber(topic="CHANGE_PERSPECTIVE")
	public void perspectiveChanged(String topic, Perspective perspective) {
		this.perspective = perspective;
	}

	@Override
	public void initialize() throws DreamException {
		// Subscription happens here rather than at construction, so perspective stays WELCOME
		// until initialize runs.
		AnnotationProcessor.process(this);

		// Rules keep insertion order. Several share object types (SENSOR, VALVE, DEVICE,
		// WATERSOURCE), so one update can notify more than one view.
		rules.add(new NotificationRule("DEVICE_FIELDS_MODEL") // input field models
				.addType(ObjectType.DEVICE));
		rules.add(new NotificationRule("PLAN_ALARMS") // alarm entries
				.addType(ObjectType.AOUT));
		rules.add(new NotificationRule("PLAN_COND") // condition entries
				.addType(ObjectType.CONDITION));
		rules.add(new NotificationRule("PLAN_EVAPO") // evapotranspiration setup
				.addFields(ObjectType.DEVICE, 199));
		rules.add(new NotificationRule("PLAN_GROUPS") // valve groups listing
				.addType(ObjectType.VALVEGROUP));
		rules.add(new NotificationRule("SAT_STATES") // satellite states
				.addType(ObjectType.SATELLITE));
		rules.add(new NotificationRule("SRC_STATES") // water sources states
				.addType(ObjectType.WATERSOURCE));
		rules.add(new NotificationRule("VWM_STATES") // virtual meters states
				.addType(ObjectType.VIRTWATERMETER));
		rules.add(new NotificationRule("SENSOR_STATES") // sensors states
				.addType(ObjectType.SENSOR));
		
		rules.add(new NotificationRule("ACC_FERTS") // fertilizers accumulators
				.addFields(ObjectType.FERT, 102));
		rules.add(new NotificationRule("PHEC_CONSTANTS") // ecph constants
				.addType(ObjectType.ECPH));
		rules.add(new NotificationRule("SENSOR_CONSTANTS") // sensors constants
				.addType(ObjectType.SENSOR));
		rules.add(new NotificationRule("FILTER_SITES") // filter sites listing constants
				.addType(ObjectType.FILTERSITE));

		rules.add(new NotificationRule("INTERFACES") // all interfaces listing
				.addType(ObjectType.INTERFACE)
				.addFields(ObjectType.RTU, 103));

		// specific scripts translation rule
		rules.add(new NotificationRule("PROGRAM_STATES", "(32:[0-9]?[0-9]?)\\.([0-9]?[0-9]?[0-9]?)(:?[0-9]?)"));
		// PROGRAM_STATES above takes "32:" with up to two digits, a dot, then up to three digits,
		// so "32:5.12" matches. This pattern adds a "33:" segment, as in "32:5.33:2.7", and needs
		// at least one digit in its last number. In both patterns "(:?" is a capturing group with
		// an optional colon, not a non-capturing group.
		rules.add(new NotificationRule("SEQUENCE_STATES", "(32:[0-9]?[0-9]?)\\.(33:[0-9]?[0-9]?)\\.([0-9]?[0-9]?[0-9])(:?[0-9]?)"));
		
		NotificationRule rule;
		rule = new NotificationRule("MAP")
				.addFields(ObjectType.LINE, 112)
				.addFields(ObjectType.MAINVALVE, 103)
				.addFields(ObjectType.WATERMETER, 105, 103, 100)
				.addFields(ObjectType.WATERSOURCE, 107)
				.addFields(ObjectType.PUMP, 100)
				.addFields(ObjectType.VALVE, 114)
				.addFields(ObjectType.FILTERSITE, 112)
				.addFields(ObjectType.FILTER, 100)
				.addFields(ObjectType.DOWNSTREAMVALVE, 100)
				.addFields(ObjectType.DP, 100)
				.addFields(ObjectType.FERTSITE, 103)
				.addFields(ObjectType.FERT, 105, 104, 100)
				.addFields(ObjectType.FERTMETER, 101, 104)
				.addFields(ObjectType.BOOSTER, 100)
				.addFields(ObjectType.AGITATOR, 100)
				.addFields(ObjectType.ECPH, 118)
				.addFields(ObjectType.ECPH, 119)
				.addFields(ObjectType.PM, 100)
				.addFields(ObjectType.VIRTWATERMETER, 108, 100)
				.addFields(ObjectType.INTERFACE, 104, 
						106,
						107)
				.addFields(ObjectType.RTU, 103)
				.addFields(ObjectType.CONDITION, 102, 106)
				.addFields(ObjectType.SATELLITE, 100)
				.addType(ObjectType.AOUT)
				.addFields(ObjectType.SENSOR, 106, 105, 103, 104)
				.addFields(ObjectType.PROGRAM, 115)
				.addFields(ObjectType.CONTACT, 100)
				.addFields(ObjectType.DEVICE)
				;
		rules.add(rule);
		rule = new NotificationRule("ACC_VALVES") // all valves accumulators
				.addType(ObjectType.VALVE)
				.addField(106)
				.addField(107)
				.addField(108)
				.addField(109)
				.addField(117)
				.addField(118)
				.addField(119)
				.addField(120)
				;
			rules.add(rule);
			
		rule = new NotificationRule("ACC_WM") // watermeters accumulators (flow)
				.addFields(ObjectType.WATERMETER, 104)
				.addFields(ObjectType.VIRTWATERMETER, 106)
				;
			rules.add(rule);
			
		rule = new NotificationRule("FERT_CONSTANTS") // fertilizers/fertmeters constants
				.addFields(ObjectType.FERT, 104, 103, 114)
				.addFields(ObjectType.FERTSITE, 101)
				;
			rules.add(rule);
			
		rule = new NotificationRule("FILTER_CONSTANTS") // filters constants
				.addFields(ObjectType.FILTERSITE, 111, 103, 
						104, 102)
				;
			rules.add(rule);

		rule = new NotificationRule("LINE_CONSTANTS") // lines constants
				.addType(ObjectType.LINE)
				;
			rules.add(rule);

		rule = new NotificationRule("MAIN_VALVE_CONSTANTS") // main valves primary constants
				.addType(ObjectType.MAINVALVE)
				.addField(102)
				.addField(100)
				.addField(101)
				;
			rules.add(rule);

		rule = new NotificationRule("VALVE_CONSTANTS") // valves primary constants
				.addType(ObjectType.VALVE)
				.addField(113)
				.addField(103)
				.addField(102)
				.addField(115)
				.addField(100)
				.addField(101)
				.addField(104)
				.addField(105)
				;
			rules.add(rule);
		
		rule = new NotificationRule("WM_CONSTANTS") // watermeters primary constants
				.addType(ObjectType.WATERMETER)
				.addField(102)
				.addField(100)
			;
		rules.add(rule);
		
		rule = new NotificationRule("DEVICES") // device info
				.addType(ObjectType.DEVICE)
				.addType(ObjectType.ALARM)
				.addType(ObjectType.BATTERY)
				;
		rules.add(rule);
		
		rule = new NotificationRule("IOS") // all input/output CPs
				.addFields(ObjectType.MAINVALVE, 103)
				.addFields(ObjectType.FERT, 100)
				.addFields(ObjectType.AGITATOR, 100)
				.addFields(ObjectType.FILTER, 100)
				.addFields(ObjectType.VALVE, 114)
				.addFields(ObjectType.WATERMETER, 103)
				.addFields(ObjectType.FERTMETER, 101)
				.addFields(ObjectType.PM, 100)
				.addFields(ObjectType.DP, 100)
				.addFields(ObjectType.BOOSTER, 100)
				.addFields(ObjectType.PUMP, 100)
				.addFields(ObjectType.SATELLITE, 100)
				.addFields(ObjectType.CONTACT, 100)
				.addFields(ObjectType.AOUT, 113)
				;
			rules.add(rule);
			
		rule = new NotificationRule("FERTMETERS") // fertmeters constants
				.addFields(ObjectType.FERT, 105)
				.addFields(ObjectType.FERTMETER, 104)
				;
			rules.add(rule);
			
		rule = new NotificationRule("WATERMETERS") // watermeters (flowmeters mainly) constants
				.addFields(ObjectType.WATERMETER, 105, 109, 107)
				;
			rules.add(rule);
			
		rule = new NotificationRule("PLAN_FERTLIMITS") // valves fertilizers limits (max EC)
				.addType(ObjectType.VALVE)
				.addField(111)
				.addField(110)
				;
			rules.add(rule);
			
		rule = new NotificationRule("IRRIGATION_STATUS") // effective fertilizers values for valves
				.addType(ObjectType.PROGRAM)
				.addType(ObjectType.VALVE)
				.addType(ObjectType.FERT)
				.addType(ObjectType.ECPH)
				;
			rules.add(rule);
			
		rule = new NotificationRule("PUMP_STATES")
				.addType(ObjectType.WATERSOURCE)
				.addType(ObjectType.PUMP)
				.addType(ObjectType.CONTACT)
				;
			rules.add(rule);
			
		rule = new NotificationRule("WEATHER_STATUS")
				.addType(ObjectType.DAVIS)
				.addType(ObjectType.SENSOR)
				;
			rules.add(rule);
	}
	
	@Override
	public void terminate() throws DreamException {
		// Afterwards no rule remains, so pulseUpdates applies nothing until initialize adds the
		// rules again.
		rules.clear();
	}
	
	/**
	 * Pulse notification updates for network/user state updates.
	 * 
	 * @param did source {@link ID device ID}
	 * @param updates list of the updates to pulse
	 */
	public void pulseUpdates(ID did, List<StateUpdateEvent> updates) {
		// A batch passes when its device is the current target or the perspective shows several
		// targets. Otherwise a single alarm anywhere in the batch is enough.
		boolean notify = false;
		// multi-target perspectives are always notified
		if (Context.isCurrentTarget(did) || perspective.isMultiTarget())
			notify = true;
		else
			for (StateUpdateEvent update : updates)
				if (update.isAlarm()) {
					notify = true; // alarms are always notified
					break;
				}
		if (notify) {
			// The whole batch gets one timestamp, so every event carries the same time whichever
			// rule applies it.
			long now = System.currentTimeMillis();
			// Every rule sees every event. A SENSOR update, for example, reaches SENSOR_STATES,
			// SENSOR_CONSTANTS and WEATHER_STATUS alike.
			for (NotificationRule rule : rules)
				for (StateUpdateEvent event : updates) {
					event.setTime(now);
					rule.apply(event);
				}
		}
	}
		
}
