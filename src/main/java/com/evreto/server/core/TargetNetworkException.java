package com.evreto.server.core;

import com.evreto.commons.types.RC;

/**
 * The connection to a target failed while talking to it.
 */
public class TargetNetworkException extends DreamException {

	public TargetNetworkException(String message) {
		super(message);
	}

	@Override
	protected int defaultRc() {
		return RC.BAD_TARGET_CONNECTION;
	}
}
