/*
 * Implements Installer with an install method that ignores the temporary directory, does nothing
 * and never throws.
 */
package com.evreto.dream.console;

import com.evreto.server.core.DreamException;
import com.evreto.server.core.Installer;

import java.io.File;

/**
 * Installer implementation for desktop application.
 *
 */
public class InstallerImpl implements Installer {
	@Override
	public void install(File tempDir) throws DreamException {
	}
}
