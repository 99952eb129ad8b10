/*
 * Keeps the console's named notification rules and feeds device state updates to them. initialize
 * subscribes to perspective changes and builds the rule list, where each rule names a view
 * together with the object types, fields or script patterns whose updates concern it; terminate
 * empties the list. pulseUpdates first decides whether a batch from a device should be delivered
 * at all, based on the current target, the perspective tracked from the bus and the alarm flags.
 * It then stamps every update with one time and hands each update to every rule in list order.
 */
package com.evreto.dream.console;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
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
	 * Starts at WELCOME and follows CHANGE_PERSPECTIVE events once initialize has subscribed;
	 * pulseUpdates reads it to see whether the perspective spans several targets.
	 */
	@EventTopicSubscriber(topic="CHANGE_PERSPECTIVE")
	public void perspectiveChanged(String topic, Perspective perspective) {
		this.perspective = perspective;
	}

	@Override
	public void initialize() throws DreamException {
		// Because the subscription happens here and not in a constructor, the perspective stays
		// WELCOME until initialize has run.
		AnnotationProcessor.process(this);

		// Each rule is named after the view it serves; addType registers a whole object type,
		// addFields registers a type together with specific field IDs, and chained calls add more.
		rules.add(new NotificationRule("DEVICE_FIELDS_MODEL") // input field models
				.addType(ObjectType.DEVICE));
		rules.add(new NotificationRule("PLAN_ALARMS") // alarm entries
				.addType(ObjectType.AOUT));
		rules.add(new NotificationRule("PLAN_COND") // condition entries
				.addType(ObjectType.CONDITION));
		rules.add(new NotificationRule("PLAN_EVAPO") // evapotranspiration setup
				.addFields(ObjectType.DEVICE, IDD.DREAM_EVAPORATION));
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
				.addFields(ObjectType.FERT, IDD.FERT_ACCUMULATION));
		rules.add(new NotificationRule("PHEC_CONSTANTS") // ecph constants
				.addType(ObjectType.ECPH));
		// ObjectType.SENSOR also appears in SENSOR_STATES and WEATHER_STATUS, and since every
		// update is handed to every rule, one sensor update is offered to all three.
		rules.add(new NotificationRule("SENSOR_CONSTANTS") // sensors constants
				.addType(ObjectType.SENSOR));
		rules.add(new NotificationRule("FILTER_SITES") // filter sites listing constants
				.addType(ObjectType.FILTERSITE));

		// A single rule can mix a whole type with single fields of another type: here every
		// INTERFACE entry plus only the RTU state field.
		rules.add(new NotificationRule("INTERFACES") // all interfaces listing
				.addType(ObjectType.INTERFACE)
				.addFields(ObjectType.RTU, IDD.RTU_STATE));

		// specific scripts translation rule
		rules.add(new NotificationRule("PROGRAM_STATES", "(32:[0-9]?[0-9]?)\\.([0-9]?[0-9]?[0-9]?)(:?[0-9]?)"));
		// SEQUENCE_STATES adds a middle "33:" part, and its last number needs at least one digit
		// where PROGRAM_STATES allows none: "32:5.33:1.7" gives "32:5", "33:1", "7" and an empty
		// last group.
		rules.add(new NotificationRule("SEQUENCE_STATES", "(32:[0-9]?[0-9]?)\\.(33:[0-9]?[0-9]?)\\.([0-9]?[0-9]?[0-9])(:?[0-9]?)"));
		
		// One variable is reused for each builder chain, so each chain must be followed by
		// rules.add or that rule is never stored.
		NotificationRule rule;
		// MAP is the broadest rule and lists the state fields of most object types. AOUT is taken
		// as a whole type, DEVICE is passed with no field IDs, and ECPH appears in two addFields
		// calls, one for each state field.
		rule = new NotificationRule("MAP")
				.addFields(ObjectType.LINE, IDD.LINE_STATE)
				.addFields(ObjectType.MAINVALVE, IDD.MV_STATE)
				.addFields(ObjectType.WATERMETER, IDD.WM_FLOW, IDD.WM_STATE, IDD.WM_RATIO)
				.addFields(ObjectType.WATERSOURCE, IDD.WS_STATE)
				.addFields(ObjectType.PUMP, IDD.PUMP_STATE)
				.addFields(ObjectType.VALVE, IDD.VALVE_STATE)
				.addFields(ObjectType.FILTERSITE, IDD.FILTERSITE_STATE)
				.addFields(ObjectType.FILTER, IDD.FILTER_STATE)
				.addFields(ObjectType.DOWNSTREAMVALVE, IDD.DS_STATE)
				.addFields(ObjectType.DP, IDD.DP_STATE)
				.addFields(ObjectType.FERTSITE, IDD.FERTSITE_STATE)
				.addFields(ObjectType.FERT, IDD.FERT_FLOW, IDD.FERT_RATIO, IDD.FERT_STATE)
				.addFields(ObjectType.FERTMETER, IDD.FM_STATE, IDD.FM_FLOW)
				.addFields(ObjectType.BOOSTER, IDD.BOOSTER_STATE)
				.addFields(ObjectType.AGITATOR, IDD.AGITATOR_STATE)
				.addFields(ObjectType.ECPH, IDD.ECPH_STATE_EC)
				.addFields(ObjectType.ECPH, IDD.ECPH_STATE_PH)
				.addFields(ObjectType.PM, IDD.PM_STATE)
				.addFields(ObjectType.VIRTWATERMETER, IDD.VWM_FLOW, IDD.VWM_RATIO)
				.addFields(ObjectType.INTERFACE, IDD.CARD_STATE, 
						IDD.CARD_ERR_MAP,
						IDD.CARD_PROBLEM_MAP)
				.addFields(ObjectType.RTU, IDD.RTU_STATE)
				.addFields(ObjectType.CONDITION, IDD.COND_ACTIVE_STATE, IDD.COND_STATE)
				.addFields(ObjectType.SATELLITE, IDD.SAT_STATE)
				.addType(ObjectType.AOUT)
				.addFields(ObjectType.SENSOR, IDD.ANALOG_STATE, IDD.ANALOG_VALUE, IDD.ANALOG_MIN, IDD.ANALOG_MAX)
				.addFields(ObjectType.PROGRAM, IDD.PROGRAM_STATE)
				.addFields(ObjectType.CONTACT, IDD.CONTACT_STATE)
				.addFields(ObjectType.DEVICE)
				;
		rules.add(rule);
		// The accumulator fields are added one at a time with addField after addType(VALVE), a
		// different form from the addFields(type, fields) calls above.
		rule = new NotificationRule("ACC_VALVES") // all valves accumulators
				.addType(ObjectType.VALVE)
				.addField(IDD.VALVE_ACCUMULATION)
				.addField(IDD.VALVE_ACCUMULATION_TIME)
				.addField(IDD.VALVE_CENTRAL_FERT_ACC)
				.addField(IDD.VALVE_LOCAL_FERT_ACC)
				.addField(IDD.VALVE_LAST_ACCUMULATION)
				.addField(IDD.VALVE_LAST_ACCUMULATION_TIME)
				.addField(IDD.VALVE_LAST_CF_ACCUMULATION)
				.addField(IDD.VALVE_LAST_LF_ACCUMULATION)
				;
			rules.add(rule);
			
		rule = new NotificationRule("ACC_WM") // watermeters accumulators (flow)
				.addFields(ObjectType.WATERMETER, IDD.WM_ACCUMULATION)
				.addFields(ObjectType.VIRTWATERMETER, IDD.VWM_ACCUMULATION)
				;
			rules.add(rule);
			
		// FERT_RATIO is also listed in MAP and FERT_FLOW in FERTMETERS, so a change to these
		// fields can match several rules.
		rule = new NotificationRule("FERT_CONSTANTS") // fertilizers/fertmeters constants
				.addFields(ObjectType.FERT, IDD.FERT_RATIO, IDD.FERT_SHORTEST_PULSE, IDD.FERT_MAX_FLOW)
				.addFields(ObjectType.FERTSITE, IDD.FERTSITE_NO_FERT_OPT)
				;
			rules.add(rule);
			
		rule = new NotificationRule("FILTER_CONSTANTS") // filters constants
				.addFields(ObjectType.FILTERSITE, IDD.FILTERSITE_ALIAS, IDD.FILTERSITE_DP_DELAY, 
						IDD.FILTERSITE_LOOP_LIMITS, IDD.FILTERSITE_MODE)
				;
			rules.add(rule);

		rule = new NotificationRule("LINE_CONSTANTS") // lines constants
				.addType(ObjectType.LINE)
				;
			rules.add(rule);

		rule = new NotificationRule("MAIN_VALVE_CONSTANTS") // main valves primary constants
				.addType(ObjectType.MAINVALVE)
				.addField(IDD.MV_ALIAS)
				.addField(IDD.MV_MODE)
				.addField(IDD.MV_DELAY)
				;
			rules.add(rule);

		rule = new NotificationRule("VALVE_CONSTANTS") // valves primary constants
				.addType(ObjectType.VALVE)
				.addField(IDD.VALVE_ALIAS)
				.addField(IDD.VALVE_DOSAGE_METHOD)
				.addField(IDD.VALVE_FILL_DELAY)
				.addField(IDD.VALVE_NOMINAL_FLOW)
				.addField(IDD.VALVE_MIN_FLOW)
				.addField(IDD.VALVE_MAX_FLOW)
				.addField(IDD.VALVE_AREA)
				.addField(IDD.VALVE_FACTOR)
				;
			rules.add(rule);
		
		rule = new NotificationRule("WM_CONSTANTS") // watermeters primary constants
				.addType(ObjectType.WATERMETER)
				.addField(IDD.WM_ALIAS)
				.addField(IDD.WM_RATIO)
			;
		rules.add(rule);
		
		rule = new NotificationRule("DEVICES") // device info
				.addType(ObjectType.DEVICE)
				.addType(ObjectType.ALARM)
				.addType(ObjectType.BATTERY)
				;
		rules.add(rule);
		
		// IOS repeats the single state field that MAP lists for each of these types, but takes
		// AOUT only through AOUT_STATE, where MAP registers the whole type.
		rule = new NotificationRule("IOS") // all input/output CPs
				.addFields(ObjectType.MAINVALVE, IDD.MV_STATE)
				.addFields(ObjectType.FERT, IDD.FERT_STATE)
				.addFields(ObjectType.AGITATOR, IDD.AGITATOR_STATE)
				.addFields(ObjectType.FILTER, IDD.FILTER_STATE)
				.addFields(ObjectType.VALVE, IDD.VALVE_STATE)
				.addFields(ObjectType.WATERMETER, IDD.WM_STATE)
				.addFields(ObjectType.FERTMETER, IDD.FM_STATE)
				.addFields(ObjectType.PM, IDD.PM_STATE)
				.addFields(ObjectType.DP, IDD.DP_STATE)
				.addFields(ObjectType.BOOSTER, IDD.BOOSTER_STATE)
				.addFields(ObjectType.PUMP, IDD.PUMP_STATE)
				.addFields(ObjectType.SATELLITE, IDD.SAT_STATE)
				.addFields(ObjectType.CONTACT, IDD.CONTACT_STATE)
				.addFields(ObjectType.AOUT, IDD.AOUT_STATE)
				;
			rules.add(rule);
			
		rule = new NotificationRule("FERTMETERS") // fertmeters constants
				.addFields(ObjectType.FERT, IDD.FERT_FLOW)
				.addFields(ObjectType.FERTMETER, IDD.FM_FLOW)
				;
			rules.add(rule);
			
		rule = new NotificationRule("WATERMETERS") // watermeters (flowmeters mainly) constants
				.addFields(ObjectType.WATERMETER, IDD.WM_FLOW, IDD.WM_SENSOR_ID, IDD.WM_DAQ_RATE)
				;
			rules.add(rule);
			
		rule = new NotificationRule("PLAN_FERTLIMITS") // valves fertilizers limits (max EC)
				.addType(ObjectType.VALVE)
				.addField(IDD.VALVE_LOCAL_FERT_LIMITS)
				.addField(IDD.VALVE_CENTRAL_FERT_LIMITS)
				;
			rules.add(rule);
			
		// All four types are registered whole, with no field restriction.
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
		// Only empties the list, so later pulseUpdates calls hand updates to no rule until the
		// list is built again.
		rules.clear();
	}
	
	/**
	 * Pulse notification updates for network/user state updates.
	 * 
	 * @param did source {@link ID device ID}
	 * @param updates list of the updates to pulse
	 */
	public void pulseUpdates(ID did, List<StateUpdateEvent> updates) {
		// For example, with a single-target perspective and a batch [state, alarm] from another
		// device, the loop finds the alarm second, sets notify and breaks, and then both updates,
		// the non-alarm state included, go to the rules. An empty batch from another device is
		// never delivered, and updates must not be null whenever this loop runs.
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
			// One timestamp for the whole batch overwrites each event's own time, so every rule
			// sees equal times. The loop is rule-major, so the first rule sees every update before
			// the second sees any, and setTime repeats once per rule with the same value.
			long now = System.currentTimeMillis();
			for (NotificationRule rule : rules)
				for (StateUpdateEvent event : updates) {
					event.setTime(now);
					rule.apply(event);
				}
		}
	}
		
}
