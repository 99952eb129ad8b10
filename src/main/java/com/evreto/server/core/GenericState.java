package com.evreto.server.core;

/**
 * The state of an image object as every view reads it, whatever its own state enum.
 */
public interface GenericState {
	public boolean isConnected();
	public boolean isEnabled();
	public boolean isError();
	public boolean isOpened();
	public boolean canOpen();
	public boolean canClose();
}
