package com.evreto.server.web.models;

import com.evreto.server.core.Target;

import java.io.Serializable;

/**
 * A target listed with the names of its project and affiliate.
 */
public class TargetModel implements Serializable {

	private Target target;
	private String projectName;
	private String affiliateName;

	public TargetModel(Target target, String projectName, String affiliateName) {
		this.target = target;
		this.projectName = projectName;
		this.affiliateName = affiliateName;
	}

	public Target getTarget() { return target; }

	public String getProjectName() { return projectName; }

	public String getAffiliateName() { return affiliateName; }
}
