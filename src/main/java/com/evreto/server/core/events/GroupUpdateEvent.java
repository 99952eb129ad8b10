package com.evreto.server.core.events;

import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.List;

/**
 * A valve group was reloaded with the given valves.
 */
public class GroupUpdateEvent implements Serializable {

	private ID groupID;
	private List<ID> valves;

	public GroupUpdateEvent(ID groupID, List<ID> valves) {
		this.groupID = groupID;
		this.valves = valves;
	}

	public ID getGroupID() { return groupID; }

	public List<ID> getValves() { return valves; }
}
