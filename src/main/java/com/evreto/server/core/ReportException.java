package com.evreto.server.core;

public class ReportException extends Exception {
	/**
	 * Every constructor without an rc argument sets 1104; only the two int constructors pick
	 * another code.
	 */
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
		this.rc = 1104;
	}

	public ReportException(String message) {
		super(message);
		this.rc = 1104;
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
		this.rc = 1104;
	}

	public int getRc() {
		return rc;
	}
}
