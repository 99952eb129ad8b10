/*
 * Declares device operations keyed by a target ID, plus a few calls that cover all targets, and it
 * extends Initializable. Most calls declare DreamException. activate, disconnect, isConnected,
 * getConnectionString, safeUpdate, the data-flow counters, getNofSessions, getTargetSignature and
 * the polling-rate calls declare no checked exception.
 */
package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PollingRate;
import com.evreto.commons.utils.Pair;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

public interface DeviceAdapter extends Initializable {
	void activate(ID did, PollingRate pollingRate);
	void reload(ID did) throws DreamException;
	void disconnect(ID did);
	boolean isConnected(ID did);
	String getConnectionString(ID did);
	String sendAndReceive(ID did, String payload) throws DreamException;
	File downloadImage(ID did) throws DreamException;
	void uploadImage(ID did, InputStream stream, boolean password, boolean merge) throws DreamException;
	void uploadFile(ID did, InputStream stream, boolean merge) throws DreamException;
	Collection<String> getUpdates(ID did) throws DreamException;
	void executeCommand(DeviceCommand command) throws DreamException;
	/**
	 * safeUpdate declares no checked exception, unlike saveFields, so its int result is the only
	 * outcome the signature exposes.
	 */
	int safeUpdate(ID did, Collection<ImageField> fields);
	void saveFields(ID did, Collection<ImageField> fields, boolean merge) throws DreamException;
	void saveFieldsAsText(ID did, Collection<String> fields, boolean merge) throws DreamException;
	Collection<String> readFields(ID did, Collection<ImageField> fields) throws DreamException;
	String readValue(ID did, String value) throws DreamException;
	File collectData(ID did, long begin, long end, boolean purge) throws DreamException;
	void syncTime(ID did) throws DreamException;
	/**
	 * Overload of syncTime(ID) with no target argument.
	 */
	void syncTime() throws DreamException;
	long getTargetDataFlow(ID did, boolean in);
	/**
	 * Omits the in direction flag that the two-argument overload takes.
	 */
	long getTargetDataFlow(ID did);
	void resetTargetDataFlow(ID did);
	long getTotalDataFlow(boolean in);
	Pair<Integer, Integer> getNofSessions();
	DeviceSignature getTargetSignature(ID did);
	void updatePollingRates(Collection<ID> dids);
	PollingRate getPollingRate(ID did);
}
