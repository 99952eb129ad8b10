/*
 * Names the line IDs, optionally with a program, whose status view should change, published on
 * CHANGE_STATUS_CONTEXT.
 */
package com.evreto.dream.console.events;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;

import java.util.Collection;

public class StatusSelectionEvent {

	private Collection<ID> lines;
	private Program program;

	/**
	 * Creates a selection event for the lines of the current target
	 */
	public StatusSelectionEvent() {
		this.lines = Helper.device2Lines(Context.getCurrentTarget());
		this.program = null;
	}

	public StatusSelectionEvent(Program program, Collection<ID> lines) {
		this.lines = lines;
		this.program = program;
	}

	/**
	 * With no current image this returns early, leaving both lines and the given program null.
	 */
	public StatusSelectionEvent(Program program) {
		DeviceImage image = Context.getImage();
		if (image == null)
			return;
		this.lines = image.getObjectIDs(ObjectType.LINE);
		this.program = program;
	}

	@Override
	public String toString() {
		return String.format("target: %s, lines: %s", getDeviceID(), lines);
	}

	/**
	 * Uses the device of the first line, so it returns null when lines is null or empty.
	 */
	public ID getDeviceID() {
		if (lines != null && !lines.isEmpty())
			return lines.iterator().next().getDeviceID();
		return null;
	}

	/**
	 * Replaces a null lines field with a new empty list and keeps it, so later calls return that
	 * same list.
	 */
	public Collection<ID> getLines() {
		if (lines == null)
			lines = Lists.newArrayList();
		return lines;
	}

	public Program getProgram() {
		return program;
	}
}
