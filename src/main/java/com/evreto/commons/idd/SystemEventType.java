/*
 * Maps system events to the integer codes carried in an event record's 'what' field and back, and
 * groups them for callers. fromIDD and toIDD are inverse switches: every constant except UNKNOWN
 * has its own code, and UNKNOWN pairs with 0 because toIDD returns 0 for it and fromIDD returns
 * UNKNOWN for any unlisted code. types builds the list of events offered for a device type, partly
 * by running fromIDD over a code range. isProgramStart and isProgramEnd sort events into those
 * that begin or end a program run. Adding a constant needs a case in both switches, or it reads
 * back as UNKNOWN and writes out as 0.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;

import java.util.List;

/**
 * All possible system events.
 * 
 */
public enum SystemEventType {

	/**
	 * UNKNOWN must stay the first constant, because types treats ordinal 0 as the no-match result
	 * of fromIDD and skips it.
	 */
	UNKNOWN, 
	NO_AC, 
	LOWBATT, 
	OVERLOAD, 
	SYS_FREEZE, 
	SYS_RELEASE, 
	LINE_FREEZE, 
	LINE_RELEASE, 
	MANUAL_PROG_START, 
	MANUAL_PROG_START_LEFT,
	MANUAL_STOP, 
	START_BY_TIME, 
	START_BY_CYCLE, 
	END_CYCLE, 
	STARTED_BY_COND, 
	STOPPED_BY_COND, 
	ENABLED_BY_COND, 
	DISABLED_BY_COND, 
	INTERRUPTED_BY_TIME, 
	INTERRUPTED_BY_DAY, 
	VALVE_OPENED, 
	VALVE_CLOSED,
	PROGRAM_FINISHED,
	LOW_PRESSURE,
	HIGH_FLOW,
	LOW_FLOW,
	START_LFERT,
	STOP_LFERT,
	WAIT_CONFLICT, 
	LOCAL_LEACK, 
	LOCAL_LEACK_END,
	SOURCE_LEACK,
	SOURCE_LEACK_END,
	FERT_LEACK, 
	FERT_LEACK_END, 
	FERT_NO_FLOW, 
	FLUSH_MANUAL_START, 
	FLUSH_START_TIME, 
	FLUSH_START_DP,
	DP_LOOP,
	NETWORK_LEAK,
	NETWORK_LEAK_END,
	AC_POWER,
	EC_HIGH,
	EC_LOW,
	PH_HIGH,
	PH_LOW,
	EC_DIFF,
	PH_DIFF,
	FERT_LIMIT,
	SYSTEM_RESTART,
	RAIN_SHUTDOWN,
	FROST_PROTECTION_START,
	FROST_PROTECTION_WARN,
	FROST_PROTECTION_STOP,
	REPEATED_FLOW,
	TARGET_ONLINE,
	TARGET_OFFLINE,
	UNCONTROLLED_VALVE_ON,
	UNCONTROLLED_VALVE_OFF,
	OUTPUT_OPENED_MANUALLY,
	OUTPUT_CLOSED_MANUALLY,
	CONDITION_ACTIVE,
	PRORGAM_FREEZE,
	PRORGAM_RELEASE,
	VALVE_DISABLED,
	VALVE_ENABLED,
	FINISHED_WITH_FERTS,
	SHORTCIRCUIT,
	OFFLINE_WATCHDOG,
	FIREWALL_BLOCK,
	FIREWALL_RELEASE,
	
	/**
	 * These constants carry codes 1000–1009, and OFFLINE_WATCHDOG, FIREWALL_BLOCK and
	 * FIREWALL_RELEASE above carry 1100–1102. All of them lie outside the 5–93 range scanned by
	 * types, so they reach a device list only when added by name.
	 */
	PROGRAM_STARTED,
	RTU_LOW_BATTERY,
	RTU_COMM_ERROR,
	WATER_NO_FLOW,
	WATER_LEAK,
	START_FERT,
	END_FERT,
	START_FLUSH,
	END_FLUSH,
	CONTROLLER_RESET,
	;

	/**
	 * Returns the type of the event from an integer value,
	 * as in EVENT 'what' field.
	 * 
	 * @param	value	The integer value of the event.
	 * @return	The enumeration value of the event.
	 */
	public static SystemEventType fromIDD(int value) {
	  // Codes are sparse. Gaps such as 9, 12 or 17, and anything outside 5–93 other than the
	  // listed thousands, fall out of the switch to UNKNOWN.
	  switch (value) {
	  case 5: return NO_AC;
	  case 6: return LOWBATT;
	  case 7: return OVERLOAD;
	  case 8: return SYS_FREEZE;
	  case 10: return SYS_RELEASE;
	  case 11: return LINE_FREEZE;
	  case 13: return LINE_RELEASE;
	  case 14: return MANUAL_PROG_START;
	  case 15: return MANUAL_PROG_START_LEFT;
	  case 16: return MANUAL_STOP;
	  case 19: return START_BY_TIME;
	  case 20: return START_BY_CYCLE;
	  case 21: return END_CYCLE;
	  case 23: return STARTED_BY_COND;
	  case 24: return STOPPED_BY_COND;
	  case 25: return ENABLED_BY_COND;
	  case 26: return DISABLED_BY_COND;
	  case 27: return INTERRUPTED_BY_TIME;
	  case 28: return INTERRUPTED_BY_DAY;
	  case 29: return VALVE_OPENED;
	  case 30: return VALVE_CLOSED;
	  case 31: return PROGRAM_FINISHED;
	  case 32: return LOW_PRESSURE;
	  case 33: return HIGH_FLOW;
	  case 34: return LOW_FLOW;
	  case 35: return START_LFERT;
	  case 37: return STOP_LFERT;
	  case 40: return WAIT_CONFLICT;
	  case 42: return LOCAL_LEACK;
	  case 43: return LOCAL_LEACK_END;
	  case 44: return SOURCE_LEACK;
	  case 45: return SOURCE_LEACK_END;
	  case 46: return FERT_LEACK;
	  case 48: return FERT_LEACK_END;
	  case 50: return FERT_NO_FLOW;
	  case 52: return FLUSH_MANUAL_START;
	  case 56: return FLUSH_START_TIME;
	  case 58: return FLUSH_START_DP;
	  case 60: return DP_LOOP;
	  case 64: return NETWORK_LEAK;
	  case 65: return NETWORK_LEAK_END;
	  case 66: return AC_POWER;
	  case 67: return EC_HIGH;
	  case 68: return EC_LOW;
	  case 69: return PH_HIGH;
	  case 70: return PH_LOW;
	  case 71: return EC_DIFF;
	  case 72: return PH_DIFF;
	  case 73: return FERT_LIMIT;
	  case 75: return SYSTEM_RESTART;
	  case 76: return RAIN_SHUTDOWN;
	  case 77: return FROST_PROTECTION_START;
	  case 78: return FROST_PROTECTION_WARN;
	  case 79: return FROST_PROTECTION_STOP;
	  case 80: return REPEATED_FLOW;
	  case 81: return TARGET_ONLINE;
	  case 82: return TARGET_OFFLINE;
	  case 83: return UNCONTROLLED_VALVE_ON;
	  case 84: return UNCONTROLLED_VALVE_OFF;
	  case 85: return OUTPUT_OPENED_MANUALLY;
	  case 86: return OUTPUT_CLOSED_MANUALLY;
	  case 87: return CONDITION_ACTIVE;
	  case 88: return PRORGAM_FREEZE;
	  case 89: return PRORGAM_RELEASE;
	  case 90: return VALVE_DISABLED;
	  case 91: return VALVE_ENABLED;
	  case 92: return FINISHED_WITH_FERTS;
	  case 93: return SHORTCIRCUIT;

	  // These decimal codes match the hexadecimal values in toIDD, e.g. 1000 here is 0x03E8 there.
	  case 1000: return PROGRAM_STARTED;
	  case 1001: return RTU_LOW_BATTERY;
	  case 1002: return RTU_COMM_ERROR;
	  case 1003: return WATER_NO_FLOW;
	  case 1004: return WATER_LEAK;
	  case 1005: return START_FERT;
	  case 1006: return END_FERT;
	  case 1007: return START_FLUSH;
	  case 1008: return END_FLUSH;
	  case 1009: return CONTROLLER_RESET;
	  
	  case 1100: return OFFLINE_WATCHDOG;
	  case 1101: return FIREWALL_BLOCK;
	  case 1102: return FIREWALL_RELEASE;
	  }
	  // Unlisted codes, including 0 and negatives, give UNKNOWN instead of an exception.
	  return UNKNOWN;
	}
	
	
	/**
	 * Returns the integer value of the event, to be sent out in
	 * the event record 'what' field.
	 * 
	 * @return	The integer value of the event.
	 */
	public long toIDD() {
		// Codes are written in hexadecimal here and in decimal in fromIDD, but both switches hold
		// the same pairs. For example, VALVE_OPENED is 0x001d here and 29 there, so
		// fromIDD(toIDD(t)) gives back t for every constant.
		switch (this) {
		case NO_AC: return 0x0005;
		case LOWBATT: return 0x0006;
		case OVERLOAD: return 0x0007;
		case SYS_FREEZE: return 0x0008;
		case SYS_RELEASE: return 0x000A;
		case LINE_FREEZE: return 0x000B;
		case LINE_RELEASE: return 0x000D;
		case MANUAL_PROG_START: return 0x000E;
		case MANUAL_PROG_START_LEFT: return 0x000F;
		case MANUAL_STOP: return 0x0010;
		case START_BY_TIME: return 0x0013;
		case START_BY_CYCLE: return 0x0014;
		case END_CYCLE: return 0x0015;
		case STARTED_BY_COND: return 0x0017;
		case STOPPED_BY_COND: return 0x0018;
		case ENABLED_BY_COND: return 0x0019;
		case DISABLED_BY_COND: return 0x001a;
		case INTERRUPTED_BY_TIME: return 0x001b;
		case INTERRUPTED_BY_DAY: return 0x001c;
		case VALVE_OPENED: return 0x001d;
		case VALVE_CLOSED: return 0x001e;
		case PROGRAM_FINISHED: return 0x001f;
		case LOW_PRESSURE: return 0x0020;
		case HIGH_FLOW: return 0x0021;
		case LOW_FLOW: return 0x0022;
		case START_LFERT: return 0x0023;
		case STOP_LFERT: return 0x0025;
		case WAIT_CONFLICT: return 0x0028;
		case LOCAL_LEACK: return 0x002a;
		case LOCAL_LEACK_END: return 0x002b;
		case SOURCE_LEACK: return 0x002c;
		case SOURCE_LEACK_END: return 0x002d;
		case FERT_LEACK: return 0x002e;
		case FERT_LEACK_END: return 0x0030;
		case FERT_NO_FLOW: return 0x0032;
		case FLUSH_MANUAL_START: return 0x0034;
		case FLUSH_START_TIME: return 0x0038;
		case FLUSH_START_DP: return 0x003A;
		case DP_LOOP: return 0x003C;
		case NETWORK_LEAK: return 0x0040;
		case NETWORK_LEAK_END: return 0x0041;
		case AC_POWER: return 0x0042;
		case EC_HIGH: return 0x0043;
		case EC_LOW: return 0x0044;
		case PH_HIGH: return 0x0045;
		case PH_LOW: return 0x0046;
		case EC_DIFF: return 0x0047;
		case PH_DIFF: return 0x0048;
		case FERT_LIMIT: return 0x0049;
		case SYSTEM_RESTART: return 0x004B;
		case RAIN_SHUTDOWN: return 0x004C;
		case FROST_PROTECTION_START: return 0x004D;
		case FROST_PROTECTION_WARN: return 0x004E;
		case FROST_PROTECTION_STOP: return 0x004F;
		case REPEATED_FLOW: return 0x0050;
		case TARGET_ONLINE: return 0x0051;
		case TARGET_OFFLINE: return 0x0052;
		case UNCONTROLLED_VALVE_ON: return 0x0053;
		case UNCONTROLLED_VALVE_OFF: return 0x0054;
		case OUTPUT_OPENED_MANUALLY: return 0x0055;
		case OUTPUT_CLOSED_MANUALLY: return 0x0056;
		case CONDITION_ACTIVE: return 0x0057;
		case PRORGAM_FREEZE: return 0x0058;
		case PRORGAM_RELEASE: return 0x0059;
		case VALVE_DISABLED: return 0x005A;
		case VALVE_ENABLED: return 0x005B;
		case FINISHED_WITH_FERTS: return 0x005C;
		case SHORTCIRCUIT: return 0x005D;

		case PROGRAM_STARTED: return 0x03E8;
		case RTU_LOW_BATTERY: return 0x03E9;
		case RTU_COMM_ERROR: return 0x03EA;
		case WATER_NO_FLOW: return 0x03EB;
		case WATER_LEAK: return 0x03EC;
		case START_FERT: return 0x03ED;
		case END_FERT: return 0x03EE;
		case START_FLUSH: return 0x03EF;
		case END_FLUSH: return 0x03F0;
		case CONTROLLER_RESET: return 0x03F1;
		
		case OFFLINE_WATCHDOG: return 0x044C;
		case FIREWALL_BLOCK: return 0x044D;
		case FIREWALL_RELEASE: return 0x044E;
		}
		// Reached only by UNKNOWN, which has no case; fromIDD maps 0 back to UNKNOWN, so the pair
		// stays consistent.
		return 0;
	}
	
	/** The events offered for a device type of unknown subtype. */
	public static List<SystemEventType> types(DeviceType dt) {
		// The subtype is read only in the SAPIR branch of the two-argument types, through
		// isSapir2Mini.
		return types(dt, DeviceSubtype.UNKNOWN);
	}

	/**
	 * Builds a fresh list on each call. OFFLINE_WATCHDOG, FIREWALL_BLOCK and FIREWALL_RELEASE
	 * always come first, in that order, and a device type with no case below gets only those
	 * three.
	 */
	public static List<SystemEventType> types(DeviceType dt, DeviceSubtype dst) {
		List<SystemEventType> list = Lists.newArrayList();
		list.add(OFFLINE_WATCHDOG);
		list.add(FIREWALL_BLOCK);
		list.add(FIREWALL_RELEASE);
		switch (dt) {
		case DREAM:
			// Walks every code from 5 to 93 through fromIDD. Gaps come back as UNKNOWN (ordinal 0)
			// and are skipped, so each code-mapped event appears once, in code order: e.g. NO_AC,
			// LOWBATT, OVERLOAD, SYS_FREEZE, then SYS_RELEASE, since 9 is a gap.
			for (int i = 0x0005; i <= 0x005D; i++) {
				SystemEventType t = fromIDD(i);
				if (t.ordinal() > 0) {
					list.add(t);
				}
			}
			break;
		case SAPIR:
			// Same scan as DREAM, followed by removals. remove(Object) drops the single occurrence
			// each event has in the list.
			for (int i = 0x0005; i <= 0x005D; i++) {
				SystemEventType t = fromIDD(i);
				if (t.ordinal() > 0) {
					list.add(t);
				}
			}
			list.remove(SOURCE_LEACK);
			list.remove(SOURCE_LEACK_END);
			// The EC and pH high/low events are dropped only when the subtype reports
			// isSapir2Mini. EC_DIFF, PH_DIFF and FERT_LIMIT below are dropped for every SAPIR
			// subtype.
			if (dst.isSapir2Mini()) {
				list.remove(EC_HIGH);
				list.remove(EC_LOW);
				list.remove(PH_HIGH);
				list.remove(PH_LOW);
			}
			list.remove(EC_DIFF);
			list.remove(PH_DIFF);
			list.remove(FERT_LIMIT);
			break;
		case OASIS:
			// OASIS gets no scan; its events are named one by one after the three common events.
			// They mix low-range codes such as PROGRAM_FINISHED (31) with 1000-range ones such as
			// PROGRAM_STARTED.
			list.add(TARGET_OFFLINE);
			list.add(TARGET_ONLINE);
			list.add(PROGRAM_STARTED);
			list.add(PROGRAM_FINISHED);
			list.add(START_BY_CYCLE);
			list.add(END_CYCLE);
			list.add(INTERRUPTED_BY_TIME);
			
			list.add(START_FERT);
			list.add(END_FERT);
			list.add(START_FLUSH);
			list.add(END_FLUSH);
			
			list.add(LOW_PRESSURE);
			list.add(WATER_LEAK);
			
			list.add(WAIT_CONFLICT);
			list.add(DP_LOOP);
			list.add(FERT_LEACK);
			
			list.add(HIGH_FLOW);
			list.add(LOW_FLOW);
			list.add(WATER_NO_FLOW);
			list.add(FERT_NO_FLOW);

			list.add(RTU_COMM_ERROR);
			list.add(RTU_LOW_BATTERY);

			list.add(SYS_FREEZE);
			list.add(SYS_RELEASE);
			list.add(LOWBATT);

			list.add(CONTROLLER_RESET);			
			
			break;
		}
		return list;
	}

	/**
	 * True for manual, timed, cyclic and condition starts and for PROGRAM_STARTED; false for every
	 * other constant, UNKNOWN included.
	 */
	public boolean isProgramStart() {
		switch (this) {
		case MANUAL_PROG_START:
		case MANUAL_PROG_START_LEFT:
		case START_BY_TIME:
		case START_BY_CYCLE:
		case STARTED_BY_COND:
		case PROGRAM_STARTED:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True only for the four stop and finish events listed. INTERRUPTED_BY_TIME,
	 * INTERRUPTED_BY_DAY and FINISHED_WITH_FERTS count as neither start nor end.
	 */
	public boolean isProgramEnd() {
		switch (this) {
		case MANUAL_STOP:
		case END_CYCLE:
		case STOPPED_BY_COND:
		case PROGRAM_FINISHED:
			return true;
		default:
			return false;
		}
	}

}
