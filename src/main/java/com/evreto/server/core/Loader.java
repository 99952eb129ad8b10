package com.evreto.server.core;

/**
 * Entry point of a program, loaded with its command-line arguments.
 */
public interface Loader {
	void load(String[] args) throws Exception;

	void unload() throws Exception;
}
