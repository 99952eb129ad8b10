/*
 * Declares thirteen gadget kinds as plain enum constants with no other members.
 */
package com.evreto.dream.console;

public enum GadgetType {
    ALARMS,
    IO,
    WM,
    FM,
    PROGRAMS,
    STATUS,
    RTUS,
    ACCS,
    FLUSHING,
    GAUGE,
    SENSORS,
    MAP,
    GIS;
}
