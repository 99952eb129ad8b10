/*
 * Defines the alarm kinds and converts them to and from the integer codes used by each DeviceType.
 * fromIDD reads codes only for DREAM and SAPIR; any other device type yields NONE. toIDD writes
 * the same DREAM/SAPIR table, and also a separate 1–7 table for the VALVE_* kinds on OASIS. Kinds
 * or device types outside these tables map to NONE on reading and to 0 on writing, so neither
 * direction ever throws for an unknown value. Both methods throw NullPointerException on a null
 * deviceType, because they switch on it.
 */
package com.evreto.commons.types;

import com.google.common.collect.Lists;

import java.util.List;

public enum AlarmType {

    /**
     * NONE, DEVICE_OFFLINE, NO_WATER_PRESSURE and PERIPH_NO_AC have no code in either table. toIDD
     * gives them 0, and fromIDD never returns the last three.
     */
    NONE, DEVICE_OFFLINE, DEVICE_FROZEN, LINE_FROZEN, LOW_BATTERY, RTU_LOW_BATTERY, RTU_COMM,
    RTU_OVERLOAD, LOW_PRESSURE, NO_WATER_PRESSURE, DP_LOOPING, NO_FERT, WATER_HIGH_FLOW, WATER_LOW_FLOW, WATER_LEAK,
    FERT_LEAK, OUT_SHORT, PERIPH_COMM, NO_AC, PERIPH_NO_AC, NET_PROTECTION, ILLEGAL_CARD, EC_FAILURE, PH_FAILURE,
    ECPH_MISMATCH, REPEATED_FLOW, RAIN_DELAY, FROST_ACTIVE, DEAD_VALVE, DISCONNECTED_SOLENOID, REPETITIVE_EVENT,
    PERIPH_CONFIG,

    /**
     * These kinds have codes only under OASIS in toIDD, and fromIDD never produces them.
     */
    VALVE_HIGH_FLOW, VALVE_LOW_FLOW, VALVE_NO_WATER_FLOW, VALVE_NO_FERT_FLOW, VALVE_HALT, VALVE_FERT_LEAK,
    VALVE_FERT_FAILURE

    ;

    /** All values with NONE filtered out. */
    public static List<AlarmType> types() {
        // Lists.newArrayList copies the values() array into a resizable list, so the remove below
        // works and each caller gets its own list in declaration order.
        List<AlarmType> list = Lists.newArrayList(AlarmType.values());
        list.remove(NONE);
        return list;
    }

    /**
     * Maps a device code back to an alarm kind by a fixed table; each case returns at once.
     */
    public static AlarmType fromIDD(DeviceType deviceType, int iddValue) {
        switch (deviceType) {
            case DREAM:
            case SAPIR:
                // Codes without a case fall out to NONE, for example 7, 23, 25 to 31, 0, negatives
                // and anything above 37.
                switch (iddValue) {
                    case 1:
                        return DEVICE_FROZEN;
                    case 2:
                        return LINE_FROZEN;
                    case 3:
                        return RTU_OVERLOAD;
                    case 4:
                        return LOW_BATTERY;
                    case 5:
                        return LOW_PRESSURE;
                    case 6:
                        return OUT_SHORT;
                    case 8:
                        return PERIPH_COMM;
                    case 9:
                        return RTU_COMM;
                    case 10:
                        return NO_AC;
                    case 11:
                        return ILLEGAL_CARD;
                    case 12:
                        return WATER_LEAK;
                    case 13:
                        return FERT_LEAK;
                    case 14:
                        return DP_LOOPING;
                    case 15:
                        return NO_FERT;
                    case 16:
                        return WATER_HIGH_FLOW;
                    case 17:
                        return WATER_LOW_FLOW;
                    case 18:
                        return REPEATED_FLOW;
                    case 19:
                        return NET_PROTECTION;
                    case 20:
                        return RTU_LOW_BATTERY;
                    case 21:
                        return PH_FAILURE;
                    case 22:
                        return EC_FAILURE;
                    case 24:
                        return ECPH_MISMATCH;
                    case 32:
                        return RAIN_DELAY;
                    case 33:
                        return FROST_ACTIVE;
                    case 34:
                        return DEAD_VALVE;
                    case 35:
                        return DISCONNECTED_SOLENOID;
                    case 36:
                        return REPETITIVE_EVENT;
                    case 37:
                        return PERIPH_CONFIG;

                }
                break;
        }
        return NONE;
    }

    /**
     * Inverse of fromIDD for DREAM and SAPIR, so a mapped kind survives a round trip. For example,
     * RAIN_DELAY.toIDD(SAPIR) is 32, and fromIDD(SAPIR, 32) is RAIN_DELAY again.
     */
    public int toIDD(DeviceType deviceType) {
        switch (deviceType) {
            case DREAM:
            case SAPIR:
                switch (this) {
                    case DEVICE_FROZEN:
                        return 1;
                    case LINE_FROZEN:
                        return 2;
                    case RTU_OVERLOAD:
                        return 3;
                    case LOW_BATTERY:
                        return 4;
                    case LOW_PRESSURE:
                        return 5;
                    case OUT_SHORT:
                        return 6;
                    case PERIPH_COMM:
                        return 8;
                    case RTU_COMM:
                        return 9;
                    case NO_AC:
                        return 10;
                    case ILLEGAL_CARD:
                        return 11;
                    case WATER_LEAK:
                        return 12;
                    case FERT_LEAK:
                        return 13;
                    case DP_LOOPING:
                        return 14;
                    case NO_FERT:
                        return 15;
                    case WATER_HIGH_FLOW:
                        return 16;
                    case WATER_LOW_FLOW:
                        return 17;
                    case REPEATED_FLOW:
                        return 18;
                    case NET_PROTECTION:
                        return 19;
                    case RTU_LOW_BATTERY:
                        return 20;
                    case PH_FAILURE:
                        return 21;
                    case EC_FAILURE:
                        return 22;
                    case ECPH_MISMATCH:
                        return 24;
                    case RAIN_DELAY:
                        return 32;
                    case FROST_ACTIVE:
                        return 33;
                    case DEAD_VALVE:
                        return 34;
                    case DISCONNECTED_SOLENOID:
                        return 35;
                    case REPETITIVE_EVENT:
                        return 36;
                    case PERIPH_CONFIG:
                        return 37;
                }
                // Without this break, a kind missing from the DREAM/SAPIR table would fall into
                // the OASIS switch. For example, VALVE_HIGH_FLOW on DREAM would then return 1
                // instead of 0.
                break;
            case OASIS:
                switch (this) {
                    case VALVE_HIGH_FLOW:
                        return 1;
                    case VALVE_LOW_FLOW:
                        return 2;
                    case VALVE_NO_WATER_FLOW:
                        return 3;
                    case VALVE_NO_FERT_FLOW:
                        return 4;
                    case VALVE_HALT:
                        return 5;
                    case VALVE_FERT_LEAK:
                        return 6;
                    case VALVE_FERT_FAILURE:
                        return 7;
                }
                break;
        }
        // 0 is reached for NONE, for any kind without a code on the given device, and for device
        // types other than the three handled. No table entry uses 0.
        return 0;
    }
}
