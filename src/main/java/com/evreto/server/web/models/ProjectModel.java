package com.evreto.server.web.models;

import com.evreto.commons.types.DeviceType;
import com.evreto.server.core.Target;

import java.io.Serializable;
import java.util.Collection;

/**
 * A project with its targets, as listed to a user. The selection flag is the client's own.
 */
public class ProjectModel implements Serializable {

	private String id;
	private String name;
	private String affiliate;
	private DeviceType targetType;
	private Collection<Target> targets;
	private boolean selected;

	public ProjectModel(String id, String name, String affiliate, DeviceType targetType, Collection<Target> targets) {
		this.id = id;
		this.name = name;
		this.affiliate = affiliate;
		this.targetType = targetType;
		this.targets = targets;
	}

	public String getId() { return id; }

	public String getName() { return name; }

	/**
	 * Display name of the project's affiliate.
	 */
	public String getAffiliate() { return affiliate; }

	public DeviceType getTargetType() { return targetType; }

	/**
	 * The live collection.
	 */
	public Collection<Target> getTargets() { return targets; }

	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
