/*
 * Stands in for the Dream server's client service (DreamService at /rpc/service): logins and
 * sessions, targets and their images, field saves and commands applied to the stored images, the
 * event queues that listen() drains, and the stored artefacts.
 */
package com.evreto.serverstub;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.ArtefactType;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.RC;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Password;
import com.evreto.commons.utils.Revision;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Accumulatable;
import com.evreto.controllers.dream.model.Alarm;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.LineState;
import com.evreto.controllers.dream.types.MainValveState;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramStartMode;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.controllers.dream.types.WaterPumpState;
import com.evreto.server.core.ControllerNackException;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.LoginException;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.Role;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SupportRequest;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.SequenceEvent;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.TargetUpdateEvent;
import com.evreto.server.web.models.ProjectModel;
import com.evreto.server.web.models.TargetModel;
import com.evreto.server.web.models.UserEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class DreamServiceImpl implements DreamService {

	/** How long a controller takes to report an alarm it was told to raise (ms). */
	static final long ALARM_DELAY = 8000;
	private final Timer reports = new Timer("controller reports", true);

	private final StubState state;
	private final List<SupportRequest> supportRequests = Lists.newArrayList();
	/** the screen capture sent with each support request that had one */
	private final Map<SupportRequest, byte[]> supportCaptures = Maps.newHashMap();

	public DreamServiceImpl(StubState state) {
		this.state = state;
	}

	@Override
	public void initialize() throws DreamException { }

	@Override
	public void terminate() throws DreamException { }

	// sessions
	// ----------------------------------------------------------------------------------------------

	/** With hash the password comes as typed and is obfuscated here; without it, in its stored form. */
	@Override
	public User login(String user, String password, boolean hash) throws DreamException {
		String[] u = state.users.get(user);
		String given = hash ? Password.obfuscate(password) : password;
		if (u == null || !u[0].equals(given))
			throw new LoginException(RC.ACCESS_CREDENITIALS, "wrong user name or password");
		if (!isCompatible(ServerStub.CLIENT_REVISION.get()))
			throw new LoginException(RC.COMPATIBILITY_ERROR, "client revision is not compatible");
		return state.login(user);
	}

	@Override
	public void logout(String token) throws DreamException {
		state.session(token);
		state.logout(token);
	}

	@Override
	public boolean canImpersonate(String token) throws DreamException {
		return state.user(token).getRole().isOrganizational();
	}

	@Override
	public User impersonate(String token, String login, boolean force) throws DreamException {
		StubState.Session session = state.session(token);
		// the impersonator may impersonate another user or go back to itself
		User impersonator = session.impersonator != null ? session.impersonator : session.user;
		if (!impersonator.getRole().isOrganizational())
			throw new DreamException(RC.ACCESS_DENIED, String.format("%s may not do this", impersonator.getRole()));
		if (!state.users.containsKey(login))
			throw new NoObjectException(String.format("no user %s", login));
		User user = state.login(login);
		if (!login.equals(impersonator.getUsername()))
			state.sessions.get(user.getSid()).impersonator = impersonator;
		state.logout(token);
		return user;
	}

	@Override
	public String getRevision() throws DreamException {
		return Revision.getRevision().toString();
	}

	/** Unknown revisions on either side pass; otherwise major and minor must match. */
	@Override
	public boolean isCompatible(String revision) throws DreamException {
		Revision client = Revision.parse(revision);
		Revision mine = Revision.getRevision();
		Revision unknown = Revision.getUnknown();
		return client.compareTo(unknown) == 0 || mine.compareTo(unknown) == 0 || client.compareMinor(mine) == 0;
	}

	/** The client passes its listen timeout in seconds. */
	@Override
	public List<ServiceEvent> listen(String token, long seqid) throws DreamException {
		return state.take(state.session(token), Math.min(seqid, 60) * 1000L);
	}

	@Override
	public void keepAlive(String token) throws DreamException {
		state.session(token);
	}

	@Override
	public void hibernate(String token, boolean hibernate) throws DreamException {
		state.session(token).hibernated = hibernate;
	}

	@Override
	public Map<String, Object> getEnvironment(String token) throws DreamException {
		state.session(token);
		Map<String, Object> env = Maps.newHashMap();
		env.put("com.evreto.dream.logServerHost", "localhost");
		env.put("dirty.device.prefs", true);
		return env;
	}

	// targets, projects, users
	// ----------------------------------------------------------------------------------------------

	@Override
	public List<ID> getBlockedTargets(String token) {
		return Lists.newArrayList();
	}

	@Override
	public List<Target> listTargets(String token, DeviceType ct, boolean updateIfNewer, boolean onlineOnly) throws DreamException {
		state.session(token);
		List<Target> list = Lists.newArrayList();
		for (Target target : state.targets.values())
			if ((ct == null || ct == target.getDeviceType()) && (!onlineOnly || target.isOnline()))
				list.add(target);
		return list;
	}

	@Override
	public List<Target> listTargets2(String token, DeviceType ct, boolean updateIfNewer, boolean onlineOnly, boolean bci) throws DreamException {
		return listTargets(token, ct, updateIfNewer, onlineOnly);
	}

	/** The console passes whether to list the offline targets too as the last flag. */
	@Override
	public List<TargetModel> listTargets3(String token, boolean updateIfNewer, boolean onlineOnly, boolean bci) throws DreamException {
		List<TargetModel> list = Lists.newArrayList();
		for (Target target : listTargets(token, null, updateIfNewer, onlineOnly && !bci))
			list.add(new TargetModel(target, target.getProject(), "root"));
		return list;
	}

	/** The console passes its affiliate's ID here, not a session token: the users of that affiliate. */
	@Override
	public List<UserEntry> listUsers(String affiliate, boolean fullModel) throws DreamException {
		List<UserEntry> list = Lists.newArrayList();
		for (String name : state.users.keySet()) {
			User user = state.makeUser(name);
			if (user.getAffiliate().equals(affiliate))
				list.add(new UserEntry(user));
		}
		return list;
	}

	/** Every user sees every target. */
	@Override
	public List<UserEntry> listTargetUsers(String affiliate, Collection<ID> dids) throws DreamException {
		return listUsers(affiliate, false);
	}

	/** Every project, with its online targets; the console takes an offline target in by preloading it. */
	@Override
	public List<ProjectModel> listProjects(String token) throws DreamException {
		state.session(token);
		Map<String, List<Target>> projects = Maps.newLinkedHashMap();
		for (Target target : state.targets.values()) {
			if (!projects.containsKey(target.getProject()))
				projects.put(target.getProject(), Lists.<Target>newArrayList());
			if (target.isOnline())
				projects.get(target.getProject()).add(target);
		}
		List<ProjectModel> list = Lists.newArrayList();
		for (Map.Entry<String, List<Target>> e : projects.entrySet())
			list.add(new ProjectModel(e.getKey(), e.getKey(), "root", DeviceType.DREAM, e.getValue()));
		return list;
	}

	@Override
	public ProjectModel getTargetProject(String token, ID did) throws DreamException {
		String project = state.target(did).getProject();
		for (ProjectModel model : listProjects(token))
			if (model.getId().equals(project))
				return model;
		return null;
	}

	/** Gives the target of serial did1 the serial did2. */
	@Override
	public Target replaceTarget(String token, int did1, int did2) throws DreamException {
		state.user(token, Role::canConfigure);
		Target old = state.target(new ID(did1));
		if (state.targets.containsKey(new ID(did2)))
			throw new DreamException(RC.INVALID_ARGUMENT, String.format("serial %d is taken", did2));
		Device device = state.devices.remove(old.getDeviceID());
		state.targets.remove(old.getDeviceID());
		Target target = new Target(Integer.toString(did2), new ID(did2), old.getDeviceSubtype(), old.getName(), old.getProject());
		target.setTimeZone(old.getTimeZone());
		target.setOnline(old.isOnline());
		device.setSerialNumber(did2);
		device.getId().setIddIndex(did2);
		state.targets.put(target.getDeviceID(), target);
		state.devices.put(device.getId(), device);
		state.publish(ServiceTopic.TARGET_UPDATE, target.getDeviceID(), new TargetUpdateEvent(target, did1, did2));
		return target;
	}

	@Override
	public void setTargetTimeZone(String token, ID did, TimeZone tz) throws DreamException {
		state.user(token, Role::canConfigure);
		Target target = state.target(did);
		target.setTimeZone(tz);
		state.devices.get(target.getDeviceID()).setTimeZone(tz);
		state.publish(ServiceTopic.TARGET_UPDATE, target.getDeviceID(), new TargetUpdateEvent(TargetUpdateEvent.Type.TIMEZONE, target));
	}

	// data
	// ----------------------------------------------------------------------------------------------

	@Override
	public List<String> listDatabaseBackups(String token) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void recreateDatabase(String token) throws DreamException {
		state.user(token, Role::isAdmin);
		state.observations.clear();
		state.programLogs.clear();
		state.systemEvents.clear();
		state.bookmarks.clear();
	}

	@Override
	public void removeTargetsData(String token, Collection<ID> dids) throws DreamException {
		state.user(token, Role::canAdminister);
		for (ID did : dids) {
			String uid = did.getDeviceID().getUid();
			state.observations.removeIf(o -> uid.equals(o.getDeviceID()));
			state.systemEvents.removeIf(e -> uid.equals(e.getDeviceID()));
			state.bookmarks.removeIf(b -> uid.equals(b.getDeviceID()));
			state.programLogs.removeIf(l -> l.getProgramID().getDeviceID().equals(did.getDeviceID()));
		}
	}

	@Override
	public void compactDatabase(String token) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long countDatabaseRecords(String token) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDatabaseStorageSize(String token) throws DreamException {
		throw new UnsupportedOperationException();
	}

	/** Nothing is left on the controllers to collect: answers how many records the server holds for them. */
	@Override
	public int collectData(String token, Collection<ID> dids) throws DreamException {
		state.session(token);
		int count = 0;
		for (ID did : dids) {
			state.device(did, true);
			String uid = did.getDeviceID().getUid();
			for (com.evreto.server.core.data.Observation o : state.observations)
				if (uid.equals(o.getDeviceID())) count++;
			for (SystemEvent e : state.systemEvents)
				if (uid.equals(e.getDeviceID())) count++;
		}
		return count;
	}

	/**
	 * Reads the target's weather station anew: its sensors' values, stamped with the controller's
	 * time now, come back as state updates and are logged.
	 */
	@Override
	public void updateWeather(ID did) throws DreamException {
		Device device = state.device(did, true);
		List<Sensor> sensors = Lists.newArrayList();
		for (Sensor sensor : device.getImage().getIterable(Sensor.class))
			if (sensor.isDavis())
				sensors.add(sensor);
		if (sensors.isEmpty())
			throw new NoObjectException("no weather station serves this target");
		Map<String, Object[]> before = StubState.snapshot(device);
		long now = System.currentTimeMillis();
		device.setFieldValue(IDD.DREAM_CURRENT_TIME, now / 1000);
		for (Sensor sensor : sensors) {
			sensor.setUpdateTime(now);
			com.evreto.server.core.data.Observation o = new com.evreto.server.core.data.Observation();
			o.setDeviceID(device.getId().getUid());
			o.setObjectID(sensor.getId().getUid());
			o.setTime(now);
			o.setType(com.evreto.controllers.dream.types.ObservationType.ANALOG);
			o.setValue(sensor.getCurrentValue());
			state.observations.add(o);
		}
		state.publishChanges(device, before);
	}

	// image fields and programs
	// ----------------------------------------------------------------------------------------------

	/** Writes the values into the stored image; a field the image lacks is refused as an invalid index. */
	@Override
	public void saveFields(String token, ID did, Collection<ImageField> fields) throws DreamException {
		state.user(token, Role::canEdit);
		Device device = state.device(did, true);
		for (ImageField field : fields)
			if (StubState.find(device, field) == null)
				throw new ControllerNackException(RC.INVALID_INDEX, String.format("no field %s", field.getSignature()));
		Map<String, Object[]> before = StubState.snapshot(device);
		for (ImageField field : fields) {
			ImageField stored = StubState.find(device, field);
			for (int i = 0; i < stored.getLength() && i < field.getLength(); i++)
				stored.setValueAt(i, field.getValueAt(i));
		}
		state.publishChanges(device, before);
		// a new device name renames the target too
		Target target = state.target(did);
		if (!device.getName().equals(target.getName())) {
			target.setName(device.getName());
			state.publish(ServiceTopic.TARGET_UPDATE, target.getDeviceID(), new TargetUpdateEvent(TargetUpdateEvent.Type.NAME, target));
		}
	}

	/** Takes no token; the type's first free index of the given device. */
	@Override
	public ID getFirstAvailableID(ObjectType type, ID from) {
		Device device = state.devices.get(from.getDeviceID());
		int index = 1;
		while (device != null && device.getImage().getObject(type.toIDD(), index) != null)
			index++;
		return new ID(from.getDeviceID(), type.toIDD(), index);
	}

	@Override
	public void addProgram(String token, ID did, Collection<ImageField> fields) throws DreamException {
		putProgram(token, did, fields, Modification.NEW);
	}

	@Override
	public void restructureProgram(String token, ID did, Collection<ImageField> fields) throws DreamException {
		putProgram(token, did, fields, Modification.RESTRUCTURED);
	}

	private void putProgram(String token, ID pid, Collection<ImageField> fields, Modification modification) throws DreamException {
		User user = state.user(token, Role::canEdit);
		Device device = state.device(pid, true);
		if (modification == Modification.NEW && device.getImage().getObject(pid) != null)
			throw new ControllerNackException(RC.INVALID_INDEX, String.format("program %s exists", pid));
		if (modification == Modification.RESTRUCTURED && device.getImage().getObject(pid) == null)
			throw new NoObjectException(String.format("no program %s", pid));
		Program program = new Program(new ID(device.getId(), IDD.CONTAINER_PROGRAM, pid.getIddIndex()));
		device.getImage().addObject(program);
		program.setFields(Lists.newArrayList(fields));
		device.setFieldValue(state.fieldFactory.getTotalReferenceField(IDD.CONTAINER_PROGRAM),
				(long) device.getImage().getObjects(ObjectType.PROGRAM).size());
		state.publish(ServiceTopic.SEQUENCE_CHANGED, device.getId(),
				new SequenceEvent(user.getSid(), program.getId(), modification, Lists.newArrayList(fields)));
	}

	@Override
	public void deleteProgram(String token, ID did) throws DreamException {
		User user = state.user(token, Role::canEdit);
		Device device = state.device(did, true);
		if (device.getImage().getObject(did) == null)
			throw new NoObjectException(String.format("no program %s", did));
		device.getImage().removeObject(did);
		device.setFieldValue(state.fieldFactory.getTotalReferenceField(IDD.CONTAINER_PROGRAM),
				(long) device.getImage().getObjects(ObjectType.PROGRAM).size());
		state.publish(ServiceTopic.SEQUENCE_CHANGED, device.getId(), new SequenceEvent(user.getSid(), did, Modification.DELETED, null));
	}

	/** The controller's values of the fields come back as state updates through listen. */
	@Override
	public void readFields(String token, ID did, Collection<ImageField> fields) throws DreamException {
		state.session(token);
		Device device = state.device(did, true);
		Map<String, Object[]> before = StubState.snapshot(device);
		for (ImageField field : fields) {
			if (StubState.find(device, field) == null)
				throw new ControllerNackException(RC.INVALID_INDEX, String.format("no field %s", field.getSignature()));
			for (int i = 0; i < field.getLength(); i++)
				before.remove(field.getSignature() + ":" + i);
		}
		state.publishChanges(device, before);
	}

	// images
	// ----------------------------------------------------------------------------------------------

	@Override
	public InputStream getTargetImages(String token, Collection<ID> dids) throws DreamException {
		state.session(token);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int count = 0;
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (ID did : dids) {
				Device device = state.device(did, false);
				zip.putNextEntry(new ZipEntry(device.getId().getIddIndex() + ".img"));
				zip.write(StubState.bytes(device));
				zip.closeEntry();
				count++;
			}
		} catch (IOException e) {
			throw new DreamException(e);
		}
		return count == 0 ? null : new ByteArrayInputStream(bytes.toByteArray());
	}

	@Override
	public InputStream joinTarget(String token, ID did) throws DreamException {
		return getTargetImages(token, Lists.newArrayList(did));
	}

	@Override
	public void reloadTargetImage(String token, ID did) throws DreamException {
		state.session(token);
		Device device = state.device(did, true);
		state.publish(ServiceTopic.IMAGE_RELOADED, device.getId(), device.getId());
	}

	@Override
	public void deployTargetImage(String token, ID did, boolean force, InputStream is) throws DreamException {
		state.user(token, Role::canConfigure);
		state.device(did, !force);
		try {
			state.replaceImage(did, IOUtils.toByteArray(is));
		} catch (IOException e) {
			throw new DreamException(e);
		}
	}

	@Override
	public void uploadFile(String token, ID did, boolean force, InputStream is) throws DreamException {
		throw new UnsupportedOperationException();
	}

	/** Timestamp 0 gives the current image, another one the version kept at that time. */
	@Override
	public InputStream downloadTargetImage(String token, ID did, long timestamp) throws DreamException {
		state.session(token);
		Device device = state.device(did, false);
		if (timestamp == 0)
			return new ByteArrayInputStream(StubState.bytes(device));
		byte[] version = state.versions.containsKey(device.getId()) ? state.versions.get(device.getId()).get(timestamp) : null;
		if (version == null)
			throw new NoObjectException(String.format("no image version %d", timestamp));
		return new ByteArrayInputStream(version);
	}

	@Override
	public void syncTime(String token) throws DreamException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void backupImage(String token, ID did) throws DreamException {
		state.user(token, Role::canConfigure);
		state.backup(did);
	}

	@Override
	public void restoreImage(String token, ID did, long timestamp) throws DreamException {
		state.user(token, Role::canConfigure);
		InputStream is = downloadTargetImage(token, did, timestamp);
		try {
			state.replaceImage(did, IOUtils.toByteArray(is));
		} catch (IOException e) {
			throw new DreamException(e);
		}
	}

	@Override
	public List<Long> getImageVersions(String token, ID did) throws DreamException {
		state.session(token);
		Device device = state.device(did, false);
		return state.versions.containsKey(device.getId()) ? Lists.newArrayList(state.versions.get(device.getId()).descendingKeySet())
				: Lists.<Long>newArrayList();
	}

	/**
	 * The controller takes the next revision of its firmware version and, restarted on it, reports
	 * its clock; answers the version it runs now.
	 */
	@Override
	public String upgradeFirmware(String token, ID did) throws DreamException {
		state.user(token, Role::canConfigure);
		Device device = state.device(did, true);
		Map<String, Object[]> before = StubState.snapshot(device);
		device.setFieldValue(IDD.DREAM_REVISION, (long) device.getIntValue(IDD.DREAM_REVISION) + 1);
		device.setFieldValue(IDD.DREAM_CURRENT_TIME, System.currentTimeMillis() / 1000);
		state.publishChanges(device, before);
		return device.getFirmwareVersion();
	}

	/** The controller's own log, as the server keeps it: its system events, one a line. */
	@Override
	public InputStream getTargetLog(String token, ID did) throws DreamException {
		state.session(token);
		String uid = state.target(did).getDeviceID().getUid();
		StringBuilder sb = new StringBuilder();
		for (SystemEvent e : state.systemEvents)
			if (uid.equals(e.getDeviceID()))
				sb.append(String.format("%tF %<tT\t%s\t%s\t%s\t%s%n", e.getTime(), e.getSeverity(), e.getType(), e.getContext(), e.getParams()));
		return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Applies the command to the image: programs start (from a unit, opening its valves), stop,
	 * skip to their next unit, freeze and have their errors cleared, the whole target freezes (its
	 * frozen alarm), outputs open and close, filter sites flush, alarms are raised (object create)
	 * and cleared, accumulations reset and radio cards go into and out of RF test.
	 * The changed values are queued as state updates; other commands are refused.
	 */
	@Override
	public void executeCommand(String token, DeviceCommand command) throws DreamException {
		state.user(token, Role::canOperate);
		Device device = state.device(command.getDeviceID(), true);
		Map<String, Object[]> before = StubState.snapshot(device);
		List<Object> params = command.getParams();
		switch (command.getCode()) {
		case IDD.CMD_PROGRAM_START: {
			Program program = object(device, IDD.CONTAINER_PROGRAM + ":" + params.get(0));
			int unit = params.size() > 1 ? Integer.parseInt(params.get(1).toString()) : 0;
			if (unit < 0 || unit >= program.getSequence().size())
				throw new ControllerNackException(RC.INVALID_INDEX, String.format("%s has no unit %d", program.getName(), unit));
			program.setFieldValue(IDD.PROGRAM_STATE, ProgramState.RUNNING.toIDD());
			program.setFieldValue(IDD.PROGRAM_CURRENT_UNIT, (long) unit + 1);
			water(program, unit);
			// a start with lefts waters what the last run left, any other start the whole plan
			if (params.size() < 3 || Long.parseLong(params.get(2).toString()) != ProgramStartMode.LEFTS.toIDD())
				for (SequenceValve sv : program.getSequenceValves())
					sv.setWaterLeft(sv.getState() == SequenceValveState.FINISHED ? (Object) 0L : sv.getWaterPlanned());
			ProgramLog log = new ProgramLog(program.getId(), 1, program.getSequenceString(), System.currentTimeMillis(), System.currentTimeMillis(), 0);
			log.setState(ProgramState.RUNNING);
			log.setStartReason(StartReason.MANUAL);
			state.programLogs.add(log);
			state.systemEvent(device.getId(), SystemEventType.MANUAL_PROG_START, program.getId(), program.getName());
			break;
		}
		case IDD.CMD_PROGRAM_STOP: {
			Program program = object(device, IDD.CONTAINER_PROGRAM + ":" + params.get(0));
			program.setFieldValue(IDD.PROGRAM_STATE, ProgramState.INCOMPLETE.toIDD());
			program.setFieldValue(IDD.PROGRAM_CURRENT_UNIT, 0L);
			water(program, -1);
			endLog(program, ProgramState.INCOMPLETE, StopReason.MANUAL);
			state.systemEvent(device.getId(), SystemEventType.MANUAL_STOP, program.getId(), program.getName());
			break;
		}
		case IDD.CMD_SKIP: {
			// the program goes on to its next unit; skipping the last one finishes it
			Program program = object(device, params.get(0));
			if (!program.getState().canSkip())
				throw new ControllerNackException(RC.INVALID_COMMAND, String.format("%s is not irrigating", program.getName()));
			int next = program.getSequence().indexOf(program.getCurrentUnit()) + 1;
			water(program, next);
			if (next < program.getSequence().size()) {
				program.setFieldValue(IDD.PROGRAM_CURRENT_UNIT, (long) next + 1);
				break;
			}
			program.setFieldValue(IDD.PROGRAM_STATE, ProgramState.FINISHED.toIDD());
			program.setFieldValue(IDD.PROGRAM_CURRENT_UNIT, 0L);
			endLog(program, ProgramState.FINISHED, StopReason.FINISHED);
			state.systemEvent(device.getId(), SystemEventType.PROGRAM_FINISHED, program.getId(), program.getName());
			break;
		}
		case IDD.CMD_FREEZE:
		case IDD.CMD_RELEASE:
		case IDD.CMD_RELEASE_TERMINATE: {
			boolean freeze = command.getCode() == IDD.CMD_FREEZE;
			DeviceObject object = object(device, params.get(0));
			if (object == device) {
				// the whole target: the controller raises or clears its frozen alarm
				for (Alarm alarm : Lists.newArrayList(device.getImage().getIterable(Alarm.class)))
					if (alarm.getType() == AlarmType.DEVICE_FROZEN)
						alarm.remove();
				if (freeze)
					raise(device, AlarmType.DEVICE_FROZEN);
				device.setFieldValue(state.fieldFactory.getTotalReferenceField(IDD.CONTAINER_ALARM),
						(long) device.getImage().getObjects(ObjectType.ALARM).size());
				device.setFieldValue(IDD.DREAM_ALARM_FROZEN, freeze ? 1L : 0L);
				state.systemEvent(device.getId(), freeze ? SystemEventType.SYS_FREEZE : SystemEventType.SYS_RELEASE, device.getId(), device.getName());
				// the clients take the new alarm with the image, then the changed values tell them of it
				state.publish(ServiceTopic.IMAGE_RELOADED, device.getId(), device.getId());
				state.publishChanges(device, before);
				return;
			}
			if (object instanceof Program)
				object.setFieldValue(IDD.PROGRAM_STATE, (freeze ? ProgramState.FROZEN : ProgramState.WAIT).toIDD());
			else if (object.isTypeOf(ObjectType.LINE))
				object.setFieldValue(IDD.LINE_STATE, (freeze ? LineState.FROZEN : LineState.IDLE).toIDD());
			else if (object.isTypeOf(ObjectType.VALVE))
				object.setFieldValue(IDD.VALVE_STATE, (freeze ? ValveState.FROZEN : ValveState.CLOSED).toIDD());
			else
				throw new ControllerNackException(RC.INVALID_COMMAND, String.format("%s cannot be frozen", object.getId()));
			state.systemEvent(device.getId(), object.isTypeOf(ObjectType.LINE) ? (freeze ? SystemEventType.LINE_FREEZE : SystemEventType.LINE_RELEASE)
					: (freeze ? SystemEventType.SYS_FREEZE : SystemEventType.SYS_RELEASE), object.getId(), object.getName());
			break;
		}
		case IDD.CMD_FLUSH_START:
		case IDD.CMD_FLUSH_STOP: {
			DeviceObject site = object(device, params.get(0));
			if (!site.isTypeOf(ObjectType.FILTERSITE))
				throw new ControllerNackException(RC.INVALID_COMMAND, String.format("%s is no filter site", site.getId()));
			site.setFieldValue(IDD.FILTERSITE_STATE,
					(command.getCode() == IDD.CMD_FLUSH_START ? FilterSiteState.FLUSHING : FilterSiteState.CLOSED).toIDD());
			break;
		}
		case IDD.CMD_OUTPUT_OPEN:
		case IDD.CMD_OUTPUT_CLOSE: {
			boolean open = command.getCode() == IDD.CMD_OUTPUT_OPEN;
			DeviceObject output = object(device, params.get(0));
			if (output.isTypeOf(ObjectType.VALVE))
				output.setFieldValue(IDD.VALVE_STATE, (open ? ValveState.OPENED_MANUALLY : ValveState.CLOSED).toIDD());
			else if (output.isTypeOf(ObjectType.MAINVALVE))
				output.setFieldValue(IDD.MV_STATE, (open ? MainValveState.OPENED_MANUALLY : MainValveState.CLOSED).toIDD());
			else if (output.isTypeOf(ObjectType.PUMP))
				output.setFieldValue(IDD.PUMP_STATE, (open ? WaterPumpState.OPENED_MANUALLY : WaterPumpState.CLOSED).toIDD());
			else
				throw new ControllerNackException(RC.INVALID_COMMAND, String.format("%s is no output", output.getId()));
			if (output.isTypeOf(ObjectType.VALVE))
				state.systemEvent(device.getId(), open ? SystemEventType.VALVE_OPENED : SystemEventType.VALVE_CLOSED, output.getId(), output.getName());
			break;
		}
		case IDD.CMD_CANCEL_ALARM: {
			int mode = Integer.parseInt(params.get(0).toString());
			int value = Integer.parseInt(params.get(1).toString());
			int cleared = 0;
			for (Alarm alarm : Lists.newArrayList(device.getImage().getIterable(Alarm.class)))
				if (mode == 0 || mode == 1 && alarm.getId().getIddIndex() == value
						|| mode == 2 && alarm.getType().toIDD(device.getType()) == value) {
					alarm.remove();
					cleared++;
				}
			if (cleared == 0)
				throw new NoObjectException("no such alarm");
			device.setFieldValue(state.fieldFactory.getTotalReferenceField(IDD.CONTAINER_ALARM),
					(long) device.getImage().getObjects(ObjectType.ALARM).size());
			state.publishChanges(device, before);
			state.publish(ServiceTopic.IMAGE_RELOADED, device.getId(), device.getId());
			return;
		}
		case IDD.CMD_OBJECT_CREATE: {
			// only alarms, raised on the given origin; the command names no alarm type
			if (Integer.parseInt(params.get(0).toString()) != IDD.CONTAINER_ALARM)
				throw new ControllerNackException(RC.INVALID_COMMAND, String.format("objects of container %s cannot be created", params.get(0)));
			ID origin = IDUtils.makeID(device, params.get(1).toString());
			if (origin == null || origin.getIddContainer() != IDD.CONTAINER_DEVICE)
				origin = object(device, params.get(1)).getId();
			ID aid = getFirstAvailableID(ObjectType.ALARM, device.getId());
			Alarm alarm = new Alarm(aid);
			List<ImageField> fields = state.fieldFactory.createFields(IDD.CONTAINER_ALARM, aid.getIddIndex());
			state.fieldFactory.setDefaults(fields);
			device.getImage().addObject(alarm);
			alarm.setFields(fields);
			alarm.setFieldValue(IDD.ALARM_DESCRIPTOR, String.format("%d,%d,%d,%d", AlarmType.REPETITIVE_EVENT.toIDD(device.getType()), origin.getIddContainer(),
					origin.getIddContainer() == IDD.CONTAINER_DEVICE ? 0 : origin.getIddIndex(), System.currentTimeMillis() / 1000));
			device.setFieldValue(state.fieldFactory.getTotalReferenceField(IDD.CONTAINER_ALARM),
					(long) device.getImage().getObjects(ObjectType.ALARM).size());
			// a controller reports its new alarm a few seconds after it takes the command: the image
			// with the alarm first, so that the alarm's flagged updates find it
			reports.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (state) {
						state.publish(ServiceTopic.IMAGE_RELOADED, device.getId(), device.getId());
						state.publishChanges(device, before);
					}
				}
			}, ALARM_DELAY);
			return;
		}
		case IDD.CMD_RESET_ACCUMULATIONS: {
			AccType type = AccType.fromIDD(Integer.parseInt(params.get(0).toString()));
			for (Accumulatable object : device.getImage().getIterable(Accumulatable.class))
				object.resetAccumulations(type);
			break;
		}
		case IDD.CMD_RF_TEST: {
			// 1 puts the radio card into RF test, 0 takes it out
			DeviceObject card = object(device, params.get(1));
			if (!(card instanceof Interface) || !((Interface) card).getType().isRadio())
				throw new ControllerNackException(RC.INVALID_COMMAND, String.format("%s is no radio card", card.getId()));
			card.setFieldValue(IDD.CARD_STATE, ("1".equals(params.get(0).toString()) ? InterfaceState.RF_TEST : InterfaceState.OK).toIDD());
			break;
		}
		case IDD.CMD_CANCEL_ERROR: {
			Program program = object(device, params.get(0));
			if (program.getState() == ProgramState.CYCLING_ERROR)
				program.setFieldValue(IDD.PROGRAM_STATE, ProgramState.BETWEEN_CYCLES.toIDD());
			else if (program.getState() == ProgramState.FINISHED_WITH_PROBELMS || program.getState() == ProgramState.INCOMPLETE)
				program.setFieldValue(IDD.PROGRAM_STATE, ProgramState.FINISHED.toIDD());
			break;
		}
		default:
			throw new ControllerNackException(RC.INVALID_COMMAND, String.format("command %d needs a real controller", command.getCode()));
		}
		state.publishChanges(device, before);
	}

	/** Raises an alarm of the type on the device itself, as a new alarm object. */
	private void raise(Device device, AlarmType type) {
		ID aid = getFirstAvailableID(ObjectType.ALARM, device.getId());
		Alarm alarm = new Alarm(aid);
		List<ImageField> fields = state.fieldFactory.createFields(IDD.CONTAINER_ALARM, aid.getIddIndex());
		state.fieldFactory.setDefaults(fields);
		device.getImage().addObject(alarm);
		alarm.setFields(fields);
		alarm.setFieldValue(IDD.ALARM_DESCRIPTOR, String.format("%d,%d,%d,%d", type.toIDD(device.getType()), IDD.CONTAINER_DEVICE, 0, System.currentTimeMillis() / 1000));
	}

	/** Ends the program's open log with the state and stop reason. */
	private void endLog(Program program, ProgramState end, StopReason reason) {
		for (ProgramLog log : state.programLogs)
			if (log.getProgramID().equals(program.getId()) && log.getEndTime() == 0) {
				ProgramLog done = new ProgramLog(log.getProgramID(), log.getCycle(), log.getSequence(), log.getStartTime(),
						log.getStartTime(), System.currentTimeMillis());
				done.setState(end);
				done.setStartReason(log.getStartReason());
				done.setStopReason(reason);
				state.programLogs.set(state.programLogs.indexOf(log), done);
			}
	}

	/** Opens the valves of the program's unit (zero-based) and closes the others; -1 closes them all. */
	private static void water(Program program, int current) {
		List<SequenceUnit> units = program.getSequence();
		for (int i = 0; i < units.size(); i++)
			for (SequenceValve sv : units.get(i).getValves()) {
				sv.setFieldValue(IDD.SEQ_STATE, (current < 0 ? SequenceValveState.CLOSED : i < current ? SequenceValveState.FINISHED
						: i == current ? SequenceValveState.IRRIGATING : SequenceValveState.WAITING).toIDD());
				if (sv.getValve() != null)
					sv.getValve().setFieldValue(IDD.VALVE_STATE, (i == current ? ValveState.OPENED_BY_PROGRAM : ValveState.CLOSED).toIDD());
			}
	}

	@SuppressWarnings("unchecked")
	private static <T extends DeviceObject> T object(Device device, Object uid) throws DreamException {
		DeviceObject object = device.getImage().getObject(IDUtils.makeID(device, uid.toString()));
		if (object == null)
			throw new NoObjectException(String.format("no object %s", uid));
		return (T) object;
	}

	@Override
	public long getTargetDataFlow(String token, ID did, boolean in) throws DreamException {
		throw new UnsupportedOperationException();
	}

	// artefacts
	// ----------------------------------------------------------------------------------------------

	@Override
	public List<Artefact> listArtefacts(String token, ArtefactType type, Collection<ID> dids) throws DreamException {
		state.session(token);
		List<Artefact> list = Lists.newArrayList();
		for (Artefact artefact : state.artefacts.values()) {
			boolean match = dids == null || dids.isEmpty();
			for (ID did : dids == null ? Lists.<ID>newArrayList() : dids)
				match |= artefact.getSerials().contains(did.getIddIndex());
			if (match && (type == null || type == artefact.getType()))
				list.add(artefact.clone());
		}
		return list;
	}

	@Override
	public Artefact createArtefact(String token, String name, ArtefactType type) throws DreamException {
		User user = state.user(token);
		Artefact artefact = new Artefact(UUID.randomUUID().toString(), name, type, user.getUsername());
		artefact.setUpdateTime(System.currentTimeMillis());
		state.artefacts.put(artefact.getId(), artefact);
		state.artefactData.put(artefact.getId(), new byte[0]);
		return artefact.clone();
	}

	@Override
	public Artefact storeArtefact(String token, Artefact artefact, InputStream data) throws DreamException {
		User user = state.user(token);
		Artefact stored = artefact.clone();
		if (stored.getId() == null)
			stored.setId(UUID.randomUUID().toString());
		stored.setCreator(user.getUsername());
		stored.setUpdateTime(System.currentTimeMillis());
		try {
			if (data != null)
				state.artefactData.put(stored.getId(), IOUtils.toByteArray(data));
			else if (!state.artefactData.containsKey(stored.getId()))
				state.artefactData.put(stored.getId(), new byte[0]);
		} catch (IOException e) {
			throw new DreamException(e);
		}
		state.artefacts.put(stored.getId(), stored);
		return stored.clone();
	}

	@Override
	public InputStream getArtefact(String token, Artefact artefact) throws DreamException {
		state.session(token);
		return new ByteArrayInputStream(state.artefactData.get(getArtefactByID(token, artefact.getId()).getId()));
	}

	@Override
	public void removeArtefact(String token, Artefact artefact) throws DreamException {
		getArtefactByID(token, artefact.getId());
		state.artefacts.remove(artefact.getId());
		state.artefactData.remove(artefact.getId());
	}

	/** Takes the new name, type and targets; the content stays. */
	@Override
	public void updateArtefact(String token, Artefact artefact) throws DreamException {
		Artefact stored = getArtefactByID(token, artefact.getId());
		stored.setName(artefact.getName());
		stored.setType(artefact.getType());
		stored.setContentType(artefact.getContentType());
		stored.setSerials(Lists.newArrayList(artefact.getSerials()));
		stored.setUpdateTime(System.currentTimeMillis());
		state.artefacts.put(stored.getId(), stored);
	}

	@Override
	public Artefact duplicateArtefact(String token, Artefact artefact, String name) throws DreamException {
		Artefact copy = getArtefactByID(token, artefact.getId());
		copy.setId(null);
		copy.setName(name);
		return storeArtefact(token, copy, new ByteArrayInputStream(state.artefactData.get(artefact.getId())));
	}

	@Override
	public Artefact getArtefactByID(String token, String id) throws DreamException {
		state.session(token);
		Artefact artefact = id == null ? null : state.artefacts.get(id);
		if (artefact == null)
			throw new NoObjectException(String.format("no artefact %s", id));
		return artefact.clone();
	}

	@Override
	public void supportCall(String token, SupportRequest request, String report, InputStream capture) throws DreamException {
		state.session(token);
		supportRequests.add(request);
		try {
			if (capture != null)
				supportCaptures.put(request, IOUtils.toByteArray(capture));
		} catch (IOException e) {
			throw new DreamException(e);
		}
	}
}
