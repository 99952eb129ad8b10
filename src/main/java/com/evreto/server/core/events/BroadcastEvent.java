package com.evreto.server.core.events;

import java.io.Serializable;

/**
 * A message broadcast to all connected users.
 */
public class BroadcastEvent implements Serializable {

	private String subject;
	private String message;

	public BroadcastEvent(String subject, String message) {
		this.subject = subject;
		this.message = message;
	}

	public String getSubject() { return subject; }

	public String getMessage() { return message; }
}
