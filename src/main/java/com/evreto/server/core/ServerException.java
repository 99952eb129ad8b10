package com.evreto.server.core;

/**
 * The server cannot be reached or failed; the rc tells how.
 */
public class ServerException extends DreamException {

	public ServerException(int rc) {
		super(rc);
	}
}
