package com.evreto.server.core;

import java.io.Serializable;
import java.util.UUID;

/**
 * A named growing season of a target, from one time to another.
 */
public class Season implements Serializable, Identifiable {

	private String id = UUID.randomUUID().toString();
	private int did;
	private String name;
	private long from;
	private long until;

	public Season(int did, String name, long from, long until) {
		this.did = did;
		this.name = name;
		this.from = from;
		this.until = until;
	}

	@Override
	public String getId() { return id; }

	/**
	 * The serial of the target.
	 */
	public int getDid() { return did; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public long getFrom() { return from; }
	public void setFrom(long from) { this.from = from; }

	public long getUntil() { return until; }
	public void setUntil(long until) { this.until = until; }

	@Override
	public String toString() {
		return name;
	}
}
