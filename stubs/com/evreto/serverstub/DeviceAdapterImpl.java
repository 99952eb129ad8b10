/*
 * Stands in for the Dream server's device adapter (DeviceAdapter at /rpc/adapter). No controller
 * is behind the stand-in: connection questions are answered from the targets' state, and what
 * only a controller can answer is refused.
 */
package com.evreto.serverstub;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PollingRate;
import com.evreto.commons.types.RC;
import com.evreto.commons.utils.Pair;
import com.evreto.server.core.ControllerNackException;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Target;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

public class DeviceAdapterImpl implements DeviceAdapter {

	private final StubState state;

	public DeviceAdapterImpl(StubState state) {
		this.state = state;
	}

	@Override
	public void initialize() throws DreamException { }

	@Override
	public void terminate() throws DreamException { }

	@Override
	public boolean isConnected(ID did) {
		Target target = state.targets.get(did.getDeviceID());
		return target != null && target.isOnline();
	}

	@Override
	public String getConnectionString(ID did) {
		return isConnected(did) ? "localhost" : null;
	}

	@Override
	public void disconnect(ID did) { throw new UnsupportedOperationException(); }

	/** Free text goes to a controller; there is none here. */
	@Override
	public String sendAndReceive(ID did, String payload) throws DreamException {
		state.device(did, true);
		throw new ControllerNackException(RC.INVALID_COMMAND, "no controller answers text commands here");
	}

	@Override
	public void activate(ID did, PollingRate pollingRate) { throw new UnsupportedOperationException(); }

	@Override
	public void reload(ID did) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public File downloadImage(ID did) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public void uploadImage(ID did, InputStream stream, boolean password, boolean merge) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public void uploadFile(ID did, InputStream stream, boolean merge) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public Collection<String> getUpdates(ID did) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public void executeCommand(DeviceCommand command) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public int safeUpdate(ID did, Collection<ImageField> fields) { throw new UnsupportedOperationException(); }

	@Override
	public void saveFields(ID did, Collection<ImageField> fields, boolean merge) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public void saveFieldsAsText(ID did, Collection<String> fields, boolean merge) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public Collection<String> readFields(ID did, Collection<ImageField> fields) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public String readValue(ID did, String value) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public File collectData(ID did, long begin, long end, boolean purge) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public void syncTime(ID did) throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public void syncTime() throws DreamException { throw new UnsupportedOperationException(); }

	@Override
	public long getTargetDataFlow(ID did, boolean in) { throw new UnsupportedOperationException(); }

	@Override
	public long getTargetDataFlow(ID did) { throw new UnsupportedOperationException(); }

	@Override
	public void resetTargetDataFlow(ID did) { throw new UnsupportedOperationException(); }

	@Override
	public long getTotalDataFlow(boolean in) { throw new UnsupportedOperationException(); }

	@Override
	public Pair<Integer, Integer> getNofSessions() { throw new UnsupportedOperationException(); }

	@Override
	public DeviceSignature getTargetSignature(ID did) { throw new UnsupportedOperationException(); }

	@Override
	public void updatePollingRates(Collection<ID> dids) { throw new UnsupportedOperationException(); }

	@Override
	public PollingRate getPollingRate(ID did) { throw new UnsupportedOperationException(); }
}
