/*
 * Enumerates the console screens that Workspace asks its view factory for; each constant also
 * answers three fixed flags that classify it.
 */
package com.evreto.dream.console;

public enum Perspective {

	WELCOME,
	DASHBOARD,

	STATUS,
	ACCUMULATIONS,
	IO,
	MYDEVICES,
	MAP,
	ALARMLOG,

	WEATHER,
	IRRIGATION,
	EVAPORATION,
	GROUPS,
	WATERSOURCES,
	VIRTUAL_WM,
	SATELLITES,
	FERTLIMITS,
	ALARMS,

	CONDLIB,
	FERTLIB,
	PROGLIB,
	FLUSHING,
	RAINFROST,
	RADIATION,

	EVENTLOG,
	REPORTS,
	ANALYSIS,

	CONSTANTS,
	DEALERS,
	DATAACQUISITION,
	SYSTEM,
	USERS,
	NAMES,
	GIS,

	LOG, TELNET, FIELDS, CONSTRUCTION;

	/**
	 * Returns true for every constant, with no per-screen exception.
	 */
	public boolean canWorkOffline() {
		return true;
	}

	public boolean isHome() {
		return equals(WELCOME) || equals(DASHBOARD);
	}

	/**
	 * Exactly five constants answer true; all others fall to the default branch.
	 */
	public boolean isMultiTarget() {
		switch (this) {
			case MAP: case IO: case STATUS: case ALARMLOG: case MYDEVICES:
				return true;
			default:
				return false;
		}
	}

}
