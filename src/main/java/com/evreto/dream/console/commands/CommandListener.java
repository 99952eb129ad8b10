/*
 * Receives a background command's outcome: success, or the exception that failed it.
 */
package com.evreto.dream.console.commands;

public interface CommandListener {
	
	public void commandHandled();

	public void commandFailed(Exception reason);

}
