package com.evreto.server.core.events;

import java.io.Serializable;

/**
 * Progress of a task: its current step and the percentage worked in that step.
 */
public class ProgressEvent implements Serializable {

	private String task;
	private int worked;

	public ProgressEvent(String task, int worked) {
		this.task = task;
		this.worked = worked;
	}

	public String getTask() { return task; }

	public int getWorked() { return worked; }
}
