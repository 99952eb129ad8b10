/*
 * Reports a device added to or removed from the repository, published on REPO_UPDATE.
 */
package com.evreto.dream.console.events;

import com.evreto.server.core.Device;

public class RepoEvent {
	private Device device;
	private boolean added;

	/**
	 * Leaves device null and added false.
	 */
	public RepoEvent() {
	}
	
	public RepoEvent(Device device, boolean added) {
		this.device = device;
		this.added = added;
	}

	public boolean isAdded() {
		return added;
	}
	
	public Device getDevice() {
		return device;
	}
	
}
