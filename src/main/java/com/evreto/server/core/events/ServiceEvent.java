package com.evreto.server.core.events;

import com.evreto.commons.types.ID;

import java.io.Serializable;

/**
 * One pushed event: its topic, the device it concerns (null for none) and the topic's payload.
 */
public class ServiceEvent implements Serializable {

	private ServiceTopic topic;
	private ID did;
	private Serializable data;

	public ServiceEvent(ServiceTopic topic, ID did, Serializable data) {
		this.topic = topic;
		this.did = did;
		this.data = data;
	}

	public ServiceTopic getTopic() { return topic; }

	public ID getDid() { return did; }

	public Object getData() { return data; }
}
