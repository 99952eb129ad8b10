/*
 * Declares the operations of one device session. No method takes a target ID; the target is bound
 * through setTarget. getImage, collect and sendAndReceive write into a File or OutputStream that
 * the caller supplies, while poll and read return collections of strings.
 */
package com.evreto.server.core;

import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.PollingRate;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.TimeZone;

public interface DeviceSession extends Initializable {
	void syncTime(TimeZone tz) throws DreamException;
	void getImage(File outbox) throws DreamException;
	void uploadImage(InputStream stream, boolean password, boolean merge) throws DreamException;
	void uploadFile(InputStream stream, boolean merge) throws DreamException;
	Collection<String> poll() throws DreamException;
	Collection<String> read(Collection<String> command) throws DreamException;
	void save(Collection<String> entries) throws DreamException;
	void collect(long begin, long end, boolean purge, File outbox) throws DreamException;
	void sendAndReceive(String command, OutputStream stream) throws DreamException;
	void execute(DeviceCommand command) throws DreamException;
	void send(String block) throws DreamException;
	boolean isConnected();
	String decorate(String block);
	DeviceSignature getDeviceSignature();
	long getUptime();
	/**
	 * Takes the same in flag as handleDataFlow, and resetDataFlow clears what both report.
	 */
	long getDataFlow(boolean in);
	void resetDataFlow();
	void handleDataFlow(int size, boolean in);
	String getRemoteAddress();
	void activate(PollingRate pollingRate);
	boolean isPolling();
	PollingRate getPollingRate();
	void setPollingRate(PollingRate pollingRate);
	void setTarget(Target target);
	boolean isDelayedOffline();
	boolean isTimeToDie();
	/**
	 * Receives an action name, a cause and an int rc, and declares no exception, so callers can
	 * report errors from any path.
	 */
	void handleError(String action, Throwable cause, int rc);
	void kick();
}
