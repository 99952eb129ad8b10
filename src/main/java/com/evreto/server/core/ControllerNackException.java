package com.evreto.server.core;

/**
 * The controller refused a command. The rc is the controller's own NACK code (for example 104,
 * an invalid index, asks for a resync); 0 means the controller gave no code.
 */
public class ControllerNackException extends DreamException {

	public ControllerNackException(int rc, String message) {
		super(rc, message);
	}
}
