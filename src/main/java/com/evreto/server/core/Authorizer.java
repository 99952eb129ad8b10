package com.evreto.server.core;

/**
 * Applies a user's restrictions to a device image.
 */
public interface Authorizer {
	void authorizeImage(DeviceImage image, User user) throws DreamException;
}
