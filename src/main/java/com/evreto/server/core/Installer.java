package com.evreto.server.core;

import java.io.File;

/**
 * Installs an update that was unpacked into the given directory.
 */
public interface Installer {
	void install(File tempDir) throws DreamException;
}
