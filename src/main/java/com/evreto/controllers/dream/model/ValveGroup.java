package com.evreto.controllers.dream.model;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.DeviceObject;

import java.util.List;

/**
 * A named group of valves of one line. Field 100 lists the valves' indexes, comma separated; a
 * group without valves is free.
 */
public class ValveGroup extends DeviceObject {

	/** The line chosen for a group that has no valves yet. */
	private ID line;

	public ValveGroup(ID id) {
		super(id);
		id.setSid("G" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.GROUP_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Group %d", getPosition() + 1));
	}
	
	public boolean isUsed() { return !getValveIDs().isEmpty(); }
	
	public List<ID> getValveIDs() {
		List<ID> ids = Lists.newArrayList();
		String list = getStringValue(IDD.GROUP_VALVES);
		if (null == list) return ids;
		for (String index : list.split(",")) {
			if (!index.trim().isEmpty()) ids.add(new ID(getDeviceID(), IDD.CONTAINER_VALVE, Integer.parseInt(index.trim())));
		}
		return ids;
	}
	
	public List<Valve> getValves() {
		List<Valve> valves = Lists.newArrayList();
		if (null == device) return valves;
		for (ID vid : getValveIDs()) {
			Valve valve = device.getImage().getObject(vid);
			if (null != valve) valves.add(valve);
		}
		return valves;
	}
	
	/** Replaces the valves. */
	public void setValves(List<Valve> valves) {
		List<Integer> indexes = Lists.newArrayList();
		for (Valve valve : valves) indexes.add(valve.getId().getIddIndex());
		setFieldValue(IDD.GROUP_VALVES, Joiner.on(',').join(indexes));
	}
	
	/** Frees the group: no valves and no line. */
	public void clear() {
		setValves(Lists.<Valve>newArrayList());
		line = null;
	}
	
	/** @return the line of the group's valves, or the line chosen for it, or null */
	public ID getLine() {
		List<Valve> valves = getValves();
		if (!valves.isEmpty() && null != valves.get(0).getLine()) return valves.get(0).getLine().getId();
		return line;
	}
	
	public void setLine(ID line) { this.line = line; }
	
	/** @return the sum of the nominal flows of the valves */
	public float getNominalFlow() {
		float flow = 0;
		for (Valve valve : getValves()) flow += valve.getNominalFlow();
		return flow;
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("groups[%d]", getPosition());
	}
}
