package com.evreto.server.core;

import java.io.Serializable;

/**
 * The organization a user belongs to. The root affiliate is the system's own organization.
 */
public class Affiliate implements Serializable {

	private String id;
	private boolean root;

	public Affiliate(String id, boolean root) {
		this.id = id;
		this.root = root;
	}

	public String getId() { return id; }

	public boolean isRoot() { return root; }
}
