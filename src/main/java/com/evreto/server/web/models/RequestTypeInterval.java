package com.evreto.server.web.models;

import java.io.Serializable;

/**
 * The least interval allowed between two requests of one type, in milliseconds.
 */
public class RequestTypeInterval implements Serializable {

	private String name;
	private String description;
	private long interval;

	public RequestTypeInterval(String name, String description, long interval) {
		this.name = name;
		this.description = description;
		this.interval = interval;
	}

	public String getName() { return name; }

	public String getDescription() { return description; }

	public long getInterval() { return interval; }
}
