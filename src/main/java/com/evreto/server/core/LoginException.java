package com.evreto.server.core;

/**
 * Login or session refused; the rc tells why (1112: the client revision is not compatible).
 */
public class LoginException extends DreamException {

	public LoginException(int rc, String message) {
		super(rc, message);
	}
}
