package com.evreto.server.core;

import com.evreto.commons.types.RC;

/**
 * Base of the server's exceptions. Each carries an RC code that clients read through
 * getRc(); constructors without an rc set the kind's default code.
 */
public class DreamException extends RuntimeException {

	private int rc;

	public DreamException(int rc) {
		this.rc = rc;
	}

	public DreamException(int rc, String message) {
		super(message);
		this.rc = rc;
	}

	public DreamException(String message) {
		super(message);
		this.rc = defaultRc();
	}

	public DreamException(Throwable cause) {
		super(cause);
		this.rc = defaultRc();
	}

	/**
	 * The code set when none is given.
	 */
	protected int defaultRc() {
		return RC.PERMANENT_FAILUE;
	}

	public int getRc() {
		return rc;
	}
}
