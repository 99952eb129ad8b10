package com.evreto.server.core;

import java.io.Serializable;

/**
 * A named group of targets.
 */
public class Project implements Serializable {

	private String id;
	private String name;

	public Project(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }

	public String getName() { return name; }
}
