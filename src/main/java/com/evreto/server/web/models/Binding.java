package com.evreto.server.web.models;

import java.io.Serializable;

/**
 * A named link to a record by its ID, bound or offered for binding.
 */
public class Binding implements Serializable {

	private String name;
	private String id;
	private boolean bound;

	public Binding(String name, String id, boolean bound) {
		this.name = name;
		this.id = id;
		this.bound = bound;
	}

	public String getName() { return name; }

	public String getId() { return id; }

	public boolean isBound() { return bound; }

	@Override
	public String toString() {
		return name;
	}
}
