package com.evreto.server.core;

/**
 * A service or bean with a life cycle: initialize before use, terminate to release it.
 */
public interface Initializable {
	void initialize() throws DreamException;
	void terminate() throws DreamException;
}
