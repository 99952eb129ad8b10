package com.evreto.server.core;

/** Something kept in a library under a unique id. */
public interface Identifiable {
	public String getId();
}
