package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.util.Collection;

/**
 * The devices loaded from the server, keyed by device ID. initialize starts loading them in the
 * background; joinLoader waits until that is done.
 */
public interface DeviceRepository extends Initializable {
	boolean isInitialized();
	void joinLoader();
	Device getDevice(ID did);
	DeviceImage getImage(ID did, boolean preload);
	Collection<ID> listDevices();
	/**
	 * Loads (with deep, first downloads) the image of the device of a known target.
	 */
	Device loadDevice(ID did, boolean deep) throws DreamException;
	/**
	 * Builds the device of the target from its stored image; null when it cannot be built.
	 */
	Device loadDevice(Target target) throws DreamException;
	void addDevice(Device device);
	void removeDevice(ID did);
}
