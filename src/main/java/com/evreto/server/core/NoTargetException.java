package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.RC;

/**
 * The target is unknown or not connected.
 */
public class NoTargetException extends DreamException {

	public NoTargetException(String message) {
		super(message);
	}

	public NoTargetException(ID did) {
		super(String.format("no target %s", did != null ? did.getSid() : null));
	}

	@Override
	protected int defaultRc() {
		return RC.NO_TARGET_CONNECTION;
	}
}
