/*
 * Checked exception for report failures that carries an int return code; constructors without an
 * rc set it to RC.PERMANENT_FAILUE, and getRc reads it back.
 */
package com.evreto.server.core;

import com.evreto.commons.types.RC;

public class ReportException extends Exception {
	private int rc;
	
	public ReportException(int rc) {
		this.rc = rc;
	}

	public ReportException(int rc, String message) {
		super(message);
		this.rc = rc;
	}
	
	public ReportException(Throwable cause) {
		super(cause);
		this.rc = RC.PERMANENT_FAILUE;
	}

	public ReportException(String message) {
		super(message);
		this.rc = RC.PERMANENT_FAILUE;
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
		this.rc = RC.PERMANENT_FAILUE;
	}

	public int getRc() {
		return rc;
	}
}
