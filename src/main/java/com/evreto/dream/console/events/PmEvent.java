/*
 * Describes a change to a program, identified by pid, as one Action, published on the PROGRAMS
 * topic; the multiple flag defaults to false.
 */
package com.evreto.dream.console.events;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.Modification;

public class PmEvent {

	public static enum Action {
		NONE,
		ADDED,
		REMOVED,
		CLEARED,
		MODIFIED,
		RESTRUCTURED,
		UNDONE, 
		SAVED, 
		SELECTED,
		BUSY
	}
	
	private ID pid;
	private Action action = Action.NONE;
	private boolean multiple;

	public PmEvent(ID pid, Action action) {
		this.pid = pid;
		this.action = action;
	}

	/**
	 * Maps NEW to ADDED, DELETED to REMOVED, MODIFIED and RESTRUCTURED to themselves; any other
	 * value leaves action NONE, and a null modification throws NullPointerException in the switch.
	 */
	public PmEvent(ID pid, Modification modification) {
		this.pid = pid;
		switch (modification) {
			case NEW:
				action = Action.ADDED;
				break;
			case DELETED:
				action = Action.REMOVED;
				break;
			case MODIFIED:
				action = Action.MODIFIED;
				break;
			case RESTRUCTURED:
				action = Action.RESTRUCTURED;
				break;
			default:
				break;
		}
	}

	public ID getPid() {
		return pid;
	}

	/**
	 * Returns null when pid is null instead of failing.
	 */
	public ID getDeviceID() {
		return pid != null ? pid.getDeviceID() : null; 
	}

	public Action getAction() {
		return action;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
}
