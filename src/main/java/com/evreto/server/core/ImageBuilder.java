package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.io.InputStream;

/**
 * Makes devices with their images.
 */
public interface ImageBuilder {

	/**
	 * @return the device of this ID with the image stored for it on this machine, or a new device
	 * with an empty image when none is stored
	 */
	public Device createDevice(ID id) throws DreamException;

	/**
	 * @param id the device's ID, or null to take the one the image names
	 * @return the device read from a saved image
	 */
	public Device createDevice(ID id, InputStream is) throws DreamException;
}
