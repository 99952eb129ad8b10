package com.evreto.server.core;

import com.evreto.commons.types.RC;

/**
 * The requested object, image or record does not exist.
 */
public class NoObjectException extends DreamException {

	public NoObjectException(String message) {
		super(message);
	}

	@Override
	protected int defaultRc() {
		return RC.NO_OBJECT;
	}
}
