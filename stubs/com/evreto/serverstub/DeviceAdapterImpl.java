/*
 * Stands in for the Dream server's device adapter (DeviceAdapter at /rpc/adapter). No controller
 * is behind the stand-in: connection questions and the text commands a controller takes are
 * answered from the targets' state, and what only a controller can answer is refused.
 */
package com.evreto.serverstub;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceSignature;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PollingRate;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Target;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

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

	/** The controller's text commands, answered from the target's state (see help). */
	@Override
	public String sendAndReceive(ID did, String payload) throws DreamException {
		Device device = state.device(did, true);
		Target target = state.target(did);
		String[] words = payload.trim().split("\\s+");
		String command = String.join(" ", words);
		if (command.equals("help"))
			return String.join(String.format("%n"), "help            this list", "ver             the firmware version",
					"time            the controller's clock", "status          name, serial, firmware, clock and alarms",
					"get SIGNATURE   an image field's value, e.g. get 1:0.196 or get 11:1.100",
					"cmd smsphone N  the phone the controller sends its SMS to", "cmd send sms N  sends SMS N to that phone");
		if (command.equals("ver"))
			return device.getFirmwareVersion();
		if (command.equals("time"))
			return clock(device, target);
		if (command.equals("status")) {
			StringBuilder alarms = new StringBuilder();
			for (Alarm alarm : device.getImage().getIterable(Alarm.class))
				alarms.append(alarms.length() > 0 ? ", " : "").append(alarm.getType());
			return String.format("%s %s, serial %d, firmware %s, %s%nalarms: %s", device.getType(), device.getName(), device.getSerialNumber(),
					device.getFirmwareVersion(), clock(device, target), alarms.length() > 0 ? alarms : "none");
		}
		if (words.length == 2 && words[0].equals("get")) {
			Map<String, Object[]> values = StubState.snapshot(device);
			Object[] value = values.containsKey(words[1]) ? values.get(words[1]) : values.get(words[1] + ":0");
			return value != null ? String.format("%s=%s", words[1], value[3]) : String.format("ERR no field %s", words[1]);
		}
		if (words.length >= 3 && command.startsWith("cmd smsphone ")) {
			String phone = command.substring("cmd smsphone ".length());
			state.smsPhones.put(device.getId(), phone);
			return String.format("OK smsphone %s", phone);
		}
		if (words.length == 4 && command.startsWith("cmd send sms ")) {
			String phone = state.smsPhones.get(device.getId());
			return phone == null ? "ERR no smsphone set" : String.format("OK sms %s sent to %s", words[3], phone);
		}
		return String.format("ERR unknown command '%s', type help", command);
	}

	private static String clock(Device device, Target target) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
		format.setTimeZone(target.getTimeZone());
		return format.format(new Date(device.getCurrentTime()));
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
