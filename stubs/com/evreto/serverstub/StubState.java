/*
 * Stands in for the Dream server, which commands the field controllers and is not part of this
 * project: the server's state (users, sessions and their event queues, targets and their images,
 * logs, artefacts, reports, seasons, preferences and locations), held in memory and seeded from
 * a data folder.
 */
package com.evreto.serverstub;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.AlarmType;
import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.PushMode;
import com.evreto.commons.types.RC;
import com.evreto.commons.utils.Password;
import com.evreto.controllers.dream.idd.DreamImageBuilder;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.AlarmOutput;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.DownstreamValve;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.Filter;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.MainValve;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.RadiationSet;
import com.evreto.controllers.dream.model.Sapir;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.AlarmCause;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.controllers.dream.types.FrostProgramType;
import com.evreto.controllers.dream.types.InterfaceState;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.controllers.dream.types.ObservationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.controllers.dream.types.VwmMode;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.LoginException;
import com.evreto.server.core.NoTargetException;
import com.evreto.server.core.Report;
import com.evreto.server.core.Role;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;
import com.evreto.server.core.data.Artefact;
import com.evreto.server.core.data.Bookmark;
import com.evreto.server.core.data.ObjectLocation;
import com.evreto.server.core.data.Observation;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.data.SequenceLog;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;
import com.evreto.server.core.events.SystemEvents;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

public class StubState {

	/** A logged-in user and the events queued for it since its last listen. */
	static class Session {
		final User user;
		final List<ServiceEvent> queue = Lists.newArrayList();
		boolean hibernated;
		/** the user who impersonates the session's user, or null */
		User impersonator;

		Session(User user) { this.user = user; }
	}

	final long started = System.currentTimeMillis();
	final DreamImageBuilder builder = new DreamImageBuilder();
	final FieldFactory fieldFactory = new FieldFactory();

	/** users by name: {obfuscated password, role, language, e-mail, phone, push mode} */
	final Map<String, String[]> users = Maps.newLinkedHashMap();
	final Map<String, Session> sessions = Maps.newHashMap();
	final Map<ID, Target> targets = Maps.newLinkedHashMap();
	final Map<ID, Device> devices = Maps.newHashMap();
	/** saved image versions of each target, by time */
	final Map<ID, TreeMap<Long, byte[]>> versions = Maps.newHashMap();
	final Map<ID, DreamPrefs> prefs = Maps.newHashMap();
	final Map<ID, ObjectLocation> locations = Maps.newLinkedHashMap();
	final Map<String, Artefact> artefacts = Maps.newLinkedHashMap();
	final Map<String, byte[]> artefactData = Maps.newHashMap();
	final Map<String, Report> reports = Maps.newLinkedHashMap();
	final Map<String, Season> seasons = Maps.newLinkedHashMap();
	final Map<String, Seasoned> seasoned = Maps.newLinkedHashMap();
	final List<Observation> observations = Lists.newArrayList();
	final List<ProgramLog> programLogs = Lists.newArrayList();
	final List<SystemEvent> systemEvents = Lists.newArrayList();
	final List<Bookmark> bookmarks = Lists.newArrayList();
	/** the weather stations of the weather stations service, each a map with its sensors under "sensors" */
	final List<Map<String, Object>> pesslStations = Lists.newArrayList();
	/** the phone each controller sends its SMS to, set by its text command */
	final Map<ID, String> smsPhones = Maps.newHashMap();

	/**
	 * Reads users.csv (name,password,role,language), targets.csv (serial,name,time zone,online,
	 * project[,subtype, which makes a Sapir]), logs.csv and pessl.json (the weather stations service's stations)
	 * from the folder, and each target's image from images/SERIAL.img, writing a new image there
	 * first when the target has none. The controllers' clocks then keep the time.
	 */
	public StubState(File dataDir) throws IOException, DreamException {
		for (String[] row : readCsv(new File(dataDir, "users.csv")))
			users.put(row[0], new String[] { Password.obfuscate(row[1]), row[2], row[3], null, null, PushMode.NONE.name() });
		File imagesDir = new File(dataDir, "images");
		imagesDir.mkdirs();
		for (String[] row : readCsv(new File(dataDir, "targets.csv"))) {
			ID did = new ID(Long.parseLong(row[0]));
			DeviceSubtype subtype = row.length > 5 ? DeviceSubtype.valueOf(row[5]) : DeviceSubtype.UNKNOWN;
			Target target = new Target(row[0], did, subtype, row[1], row[4]);
			target.setTimeZone(TimeZone.getTimeZone(row[2]));
			target.setOnline(Boolean.parseBoolean(row[3]));
			targets.put(did, target);
			File file = new File(imagesDir, row[0] + ".img");
			if (!file.exists())
				try (OutputStream os = new FileOutputStream(file)) {
					newImage(did, row[1], subtype).save(os);
				}
			try (InputStream is = new FileInputStream(file)) {
				devices.put(did, builder.createDevice(did, is));
			}
		}
		for (String[] row : readCsv(new File(dataDir, "logs.csv")))
			addLog(row);
		readStations(new File(dataDir, "pessl.json"));
		tick();
		Timer clock = new Timer("controller clocks", true);
		clock.schedule(new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		}, 60000, 60000);
	}

	@SuppressWarnings("unchecked")
	private void readStations(File file) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			for (Object station : new Gson().fromJson(reader, List.class))
				pesslStations.add((Map<String, Object>) station);
		}
	}

	/** Sets each online controller's clock to the time now and tells the clients. */
	synchronized void tick() {
		for (Target target : targets.values())
			if (target.isOnline()) {
				Device device = devices.get(target.getDeviceID());
				Map<String, Object[]> before = snapshot(device);
				device.setFieldValue(IDD.DREAM_CURRENT_TIME, System.currentTimeMillis() / 1000);
				publishChanges(device, before);
			}
	}

	private static List<String[]> readCsv(File file) throws IOException {
		List<String[]> rows = Lists.newArrayList();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;)
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					rows.add(line.split(",", -1));
		}
		return rows;
	}

	/**
	 * One seeded log line; times are minutes before the start of the stand-in.
	 * OBS,serial,object uid[/qualifier],minutes,observation type,value
	 * EVENT,serial,minutes,event type,severity,facility,context uid,params separated by ';'
	 * PROG,serial,program index,cycle,start minutes,end minutes,state,start reason,stop reason,sequence ('+' and ';')
	 * SEQ,valve position,state,planned minutes,actual minutes,planned water,actual water (belongs to the PROG above)
	 */
	private void addLog(String[] r) {
		ID did = new ID(Long.parseLong(r[1]));
		switch (r[0]) {
		case "OBS":
			Observation o = new Observation();
			o.setDeviceID(did.getUid());
			o.setObjectID(r[2]);
			o.setTime(minutesAgo(r[3]));
			o.setType(ObservationType.valueOf(r[4]));
			o.setValue(Float.parseFloat(r[5]));
			observations.add(o);
			break;
		case "EVENT":
			systemEvents.add(new SystemEvent(did.getUid(), SystemEventType.valueOf(r[3]), minutesAgo(r[2]),
					Lists.newArrayList(r[7].isEmpty() ? new String[0] : r[7].split(";")), SystemEventSeverity.valueOf(r[4]),
					SystemEventFacility.valueOf(r[5]), r[6], null));
			break;
		case "PROG":
			ProgramLog log = new ProgramLog(new ID(did, IDD.CONTAINER_PROGRAM, Integer.parseInt(r[2])), Integer.parseInt(r[3]),
					r[9].replace(';', ','), minutesAgo(r[4]), minutesAgo(r[4]), minutesAgo(r[5]));
			log.setState(ProgramState.valueOf(r[6]));
			log.setStartReason(StartReason.valueOf(r[7]));
			log.setStopReason(StopReason.valueOf(r[8]));
			programLogs.add(log);
			break;
		case "SEQ":
			ProgramLog last = programLogs.get(programLogs.size() - 1);
			SequenceLog s = new SequenceLog(Integer.parseInt(r[1]), SequenceValveState.valueOf(r[2]), !r[3].equals(r[4]));
			s.setTimes(last.getStartTime(), minutesAgo(r[3]), last.getStartTime(), minutesAgo(r[4]));
			s.setWater(ValveDosageMode.VOLUME, Long.parseLong(r[5]), Long.parseLong(r[6]), 0, 0);
			last.getSequenceLog().add(s);
			break;
		}
	}

	private long minutesAgo(String minutes) {
		return started - Long.parseLong(minutes.trim()) * 60000L;
	}

	/**
	 * A new image made through the project's image code, as the image maker makes one: the device
	 * (a Dream, or a Sapir of the subtype) with two lines of two valves each, a main valve, a pump, a water meter,
	 * two programs watering those valves and room for a third, an alarm, two interface cards, and
	 * one of each other kind of object the console shows (see wire); its firmware version and clock.
	 */
	private Device newImage(ID did, String name, DeviceSubtype subtype) throws DreamException {
		boolean sapir = subtype != DeviceSubtype.UNKNOWN;
		Dream device = sapir ? new Sapir(did) : new Dream(did);
		List<ImageField> fields = fieldFactory.createFields(IDD.CONTAINER_DEVICE, 0);
		fieldFactory.setDefaults(fields);
		device.setFields(fields);
		device.setSerialNumber(did.getIddIndex());
		device.setName(name);
		int[][] objects = { { IDD.CONTAINER_LINE, 2 }, { IDD.CONTAINER_VALVE, 4 }, { IDD.CONTAINER_MV, 1 }, { IDD.CONTAINER_PUMP, 1 },
				{ IDD.CONTAINER_WM, 1 }, { IDD.CONTAINER_PROGRAM, 2 }, { IDD.CONTAINER_ALARM, 1 }, { IDD.CONTAINER_SRC, 1 },
				{ IDD.CONTAINER_FERTSITE, 1 }, { IDD.CONTAINER_FERT, 2 }, { IDD.CONTAINER_FSET, 2 }, { IDD.CONTAINER_FILTERSITE, 1 },
				{ IDD.CONTAINER_FILTER, 2 }, { IDD.CONTAINER_DS, 1 }, { IDD.CONTAINER_GROUP, 1 }, { IDD.CONTAINER_VWM, 1 },
				{ IDD.CONTAINER_SATTELITE, 1 }, { IDD.CONTAINER_AOUT, 1 }, { IDD.CONTAINER_CONDITION, 1 }, { IDD.CONTAINER_ANALOG, 3 },
				{ IDD.CONTAINER_CONTACT, 1 }, { IDD.CONTAINER_DAVIS, 1 }, { IDD.CONTAINER_RSET, 1 }, { IDD.CONTAINER_CARD, 2 } };
		for (int[] o : objects) {
			for (int index = 1; index <= o[1]; index++) {
				DeviceObject object;
				try {
					object = (DeviceObject) Class.forName(fieldFactory.getContianerClass(o[0])).getConstructor(ID.class)
							.newInstance(new ID(did, o[0], index));
				} catch (ReflectiveOperationException e) {
					throw new DreamException(e);
				}
				fields = fieldFactory.createFields(o[0], index);
				fieldFactory.setDefaults(fields);
				device.getImage().addObject(object);
				object.setFields(fields);
			}
			device.setFieldValue(fieldFactory.getTotalReferenceField(o[0]), (long) o[1]);
		}
		// the programs' total field is the dealer's number of programs: one more than the two seeded, a free slot
		device.setFieldValue(IDD.DREAM_DEALER_PROGS, 3L);
		device.setSubtype(subtype);
		device.setFieldValue(IDD.DREAM_VERSION, sapir ? 1L : 5L);
		device.setFieldValue(IDD.DREAM_REVISION, sapir ? 110L : 21L);
		device.setFieldValue(IDD.DREAM_CURRENT_TIME, started / 1000);
		// valves 1 and 2 on line 1, 3 and 4 on line 2; program 1 waters valve 1 then 2, program 2 starts 3 and 4 together
		for (DeviceObject valve : device.getImage().getObjects(com.evreto.commons.types.ObjectType.VALVE)) {
			int index = valve.getId().getIddIndex();
			((Valve) valve).setLine(device.getImage().<Line>getObject(IDD.CONTAINER_LINE, (index + 1) / 2));
			valve.setPosition((index - 1) % 2);
		}
		for (DeviceObject line : device.getImage().getObjects(com.evreto.commons.types.ObjectType.LINE))
			((Line) line).setNofValves(2);
		int[][][] sequences = { { { 1 }, { 2 } }, { { 3, 4 } } };
		for (Program program : device.getImage().getIterable(Program.class)) {
			List<SequenceUnit> units = Lists.newArrayList();
			for (int[] valves : sequences[program.getId().getIddIndex() - 1]) {
				SequenceUnit unit = new SequenceUnit(program);
				unit.setType(valves.length > 1 ? SequenceUnitType.START_TOGETHER : SequenceUnitType.WORK_TOGETHER);
				for (int valve : valves) {
					SequenceValve sv = new SequenceValve(program, unit, device.getImage().<Valve>getObject(IDD.CONTAINER_VALVE, valve));
					sv.setFields(fieldFactory.createSequenceFields(program.getId().getIddIndex(), 0));
					unit.addValve(sv);
				}
				unit.setDefaultDosageModes();
				for (SequenceValve sv : unit.getValves()) {
					sv.setWaterPlanned(sv.getWaterDosageMode().isTimeBased() ? (Object) 600L : (Object) 5f);
					sv.setFieldValue(IDD.SEQ_STATE, SequenceValveState.CLOSED.toIDD());
				}
				units.add(unit);
			}
			program.setSequence(units);
		}
		wire(device);
		device.getImage().generateNames(true);
		for (DeviceObject valve : device.getImage().getObjects(com.evreto.commons.types.ObjectType.VALVE))
			valve.setFieldValue(IDD.VALVE_STATE, ValveState.CLOSED.toIDD());
		for (DeviceObject program : device.getImage().getObjects(com.evreto.commons.types.ObjectType.PROGRAM))
			program.setFieldValue(IDD.PROGRAM_STATE, ProgramState.FINISHED.toIDD());
		DeviceObject alarm = device.getImage().getObject(IDD.CONTAINER_ALARM, 1);
		alarm.setFieldValue(IDD.ALARM_DESCRIPTOR, String.format("%d,%d,%d,%d", AlarmType.WATER_LOW_FLOW.toIDD(DeviceType.DREAM), IDD.CONTAINER_VALVE, 2,
				started / 1000 - 3600));
		return device;
	}

	/**
	 * Wires the other objects as a controller has them: a water source with its pump and meter
	 * feeding both lines, a fertilizer site of two fertilizers and a filter site with a downstream
	 * valve on line 1, a group of line 1's valves, a virtual meter and a condition over the source
	 * meter, a weather station with a rain sensor and contact and a frost temperature sensor, and a
	 * radiation set on the radiation sensor, and an AC and a radio interface card; the device
	 * options for these are on.
	 */
	private static void wire(Dream device) {
		for (int option : new int[] { IDD.DREAM_CONDITIONS, IDD.DREAM_NAMED_GROUPS, IDD.DREAM_FERT_SETS, IDD.DREAM_FERT_LIMITS,
				IDD.DREAM_FROST_PROTECTION, IDD.DREAM_RAIN_DELAY, IDD.DREAM_ACC_RADIATION_ENABLED })
			device.setFieldValue(option, true);
		DeviceImage image = device.getImage();
		WaterSource source = image.getObject(IDD.CONTAINER_SRC, 1);
		WaterMeter meter = image.getObject(IDD.CONTAINER_WM, 1);
		meter.setType(WaterMeterType.SOURCE);
		source.setWaterMeter(meter);
		source.setNofPumps(1);
		source.setPump(image.<WaterPump>getObject(IDD.CONTAINER_PUMP, 1));
		source.enablePump(0, true);
		Line line = image.getObject(IDD.CONTAINER_LINE, 1);
		for (Line l : image.getIterable(Line.class))
			l.setDefaultWaterSource(1);
		line.setMainValve(image.<MainValve>getObject(IDD.CONTAINER_MV, 1));
		FertSite fertSite = image.getObject(IDD.CONTAINER_FERTSITE, 1);
		fertSite.setNofValves(2);
		for (Fertilizer fert : image.getIterable(Fertilizer.class)) {
			fert.setPosition(fert.getId().getIddIndex() - 1);
			fertSite.setFertilizer(fert);
		}
		line.setLocalFertSite(fertSite);
		FilterSite filterSite = image.getObject(IDD.CONTAINER_FILTERSITE, 1);
		filterSite.setNofFilters(2);
		for (Filter filter : image.getIterable(Filter.class)) {
			filter.setPosition(filter.getId().getIddIndex() - 1);
			filterSite.setFilter(filter);
		}
		filterSite.setDownstreamValve(image.<DownstreamValve>getObject(IDD.CONTAINER_DS, 1));
		line.setLocalFilterSite(filterSite);
		image.<ValveGroup>getObject(IDD.CONTAINER_GROUP, 1).setValves(line.getValves());
		VirtualWaterMeter vwm = image.getObject(IDD.CONTAINER_VWM, 1);
		vwm.setMode(VwmMode.SOURCE);
		vwm.setTargetID(source.getId());
		vwm.setFormulaItem(meter.getId(), true);
		Condition condition = image.getObject(IDD.CONTAINER_CONDITION, 1);
		condition.setType(ConditionType.WM_FLOW_HIGHER);
		condition.setTarget(meter.getId());
		condition.setAnalogValue(50);
		condition.setEnabled(true);
		image.<Satellite>getObject(IDD.CONTAINER_SATTELITE, 1).addOutput(image.<Valve>getObject(IDD.CONTAINER_VALVE, 3).getId());
		image.<AlarmOutput>getObject(IDD.CONTAINER_AOUT, 1).setCauses(Lists.newArrayList(AlarmCause.WATER_BURST));
		SensorType[] types = { SensorType.DAILY_RAIN, SensorType.TEMPERATURE, SensorType.RADIATION };
		for (Sensor sensor : image.getIterable(Sensor.class))
			sensor.setType(types[sensor.getId().getIddIndex() - 1]);
		image.<Sensor>getObject(IDD.CONTAINER_ANALOG, 2).setDavis(true);
		Davis davis = image.getObject(IDD.CONTAINER_DAVIS, 1);
		davis.setRainSensor(image.<Sensor>getObject(IDD.CONTAINER_ANALOG, 1));
		davis.setRainContact(image.<Contact>getObject(IDD.CONTAINER_CONTACT, 1));
		davis.setFrostProgramType(FrostProgramType.TEMPERATURE_C);
		davis.setFieldValue(IDD.WEATHER_TEMP_SENSOR, 2);
		RadiationSet rset = image.getObject(IDD.CONTAINER_RSET, 1);
		rset.setSensor(3);
		rset.setStartTime(0, 360);
		rset.setStopTime(0, 1080);
		rset.setThreshold(0, 300);
		// an AC card at address 1 and a radio card at address 2, both working
		InterfaceType[] cards = { InterfaceType.AC, InterfaceType.RF };
		for (Interface card : image.getIterable(Interface.class)) {
			card.setType(cards[card.getId().getIddIndex() - 1]);
			card.setAddress(card.getId().getIddIndex());
			card.setFieldValue(IDD.CARD_STATE, InterfaceState.OK.toIDD());
			card.setFieldValue(IDD.CARD_FIRMWARE, "3");
			if (card.getType().isRadio())
				card.setNetId(7);
		}
	}

	// sessions and events
	// ----------------------------------------------------------------------------------------------

	Session session(String token) throws DreamException {
		Session session = token == null ? null : sessions.get(token);
		if (session == null)
			throw new LoginException(RC.INVALID_SESSION, "no such session");
		return session;
	}

	User user(String token) throws DreamException {
		return session(token).user;
	}

	/** @return the user of the session, refused unless its role passes the check */
	User user(String token, Predicate<Role> allowed) throws DreamException {
		User user = user(token);
		if (!allowed.test(user.getRole()))
			throw new DreamException(RC.ACCESS_DENIED, String.format("%s may not do this", user.getRole()));
		return user;
	}

	User makeUser(String name) {
		String[] u = users.get(name);
		User user = new User(name, name, u[0], Role.valueOf(u[1]), "root");
		user.putPreference(User.PrefNames.language, u[2]);
		user.setEmail(u[3]);
		user.setPhone(u[4]);
		user.setPushMode(PushMode.valueOf(u[5]));
		return user;
	}

	User login(String name) {
		User user = makeUser(name);
		user.setSid(UUID.randomUUID().toString());
		sessions.put(user.getSid(), new Session(user));
		return user;
	}

	/** Queues the event for every session; image updates skip hibernating sessions. */
	synchronized void publish(ServiceTopic topic, ID did, Serializable data) {
		ServiceEvent event = new ServiceEvent(topic, did, data);
		for (Session session : sessions.values())
			if (topic != ServiceTopic.IMAGE_UPDATES || !session.hibernated)
				session.queue.add(event);
		notifyAll();
	}

	synchronized void logout(String token) {
		sessions.remove(token);
		notifyAll();
	}

	/**
	 * Waits up to the timeout for events of the session and takes them. The wait lets go of the
	 * state, which every call holds.
	 */
	synchronized List<ServiceEvent> take(Session session, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (session.queue.isEmpty() && System.currentTimeMillis() < end && sessions.containsValue(session))
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				break;
			}
		List<ServiceEvent> events = Lists.newArrayList(session.queue);
		session.queue.clear();
		return events;
	}

	// targets and images
	// ----------------------------------------------------------------------------------------------

	Target target(ID did) throws DreamException {
		Target target = did == null ? null : targets.get(did.getDeviceID());
		if (target == null)
			throw new NoTargetException(did);
		return target;
	}

	Device device(ID did, boolean online) throws DreamException {
		Target target = target(did);
		if (online && !target.isOnline())
			throw new NoTargetException(String.format("target %d is offline", target.getSerial()));
		return devices.get(target.getDeviceID());
	}

	static byte[] bytes(Device device) throws DreamException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			device.save(os);
		} catch (IOException e) {
			throw new DreamException(e);
		}
		return os.toByteArray();
	}

	/**
	 * Keeps the current image as a version, then puts the new one in its place, with the
	 * controller's own serial number and firmware version, and tells the clients.
	 */
	void replaceImage(ID did, byte[] image) throws DreamException {
		Device old = device(did, false);
		backup(did);
		Device device = builder.createDevice(old.getId(), new ByteArrayInputStream(image));
		for (int index : new int[] { IDD.DREAM_SERIAL_NUMBER, IDD.DREAM_VERSION, IDD.DREAM_REVISION })
			device.setFieldValue(index, old.getLongValue(index));
		devices.put(old.getId(), device);
		publish(ServiceTopic.IMAGE_RELOADED, old.getId(), old.getId());
	}

	void backup(ID did) throws DreamException {
		Device device = device(did, false);
		if (!versions.containsKey(device.getId()))
			versions.put(device.getId(), new TreeMap<Long, byte[]>());
		long time = System.currentTimeMillis();
		while (versions.get(device.getId()).containsKey(time))
			time++;
		versions.get(device.getId()).put(time, bytes(device));
	}

	/** @return every value of the device's image by "signature:position", with the ID of the object holding it */
	static Map<String, Object[]> snapshot(Device device) {
		Map<String, Object[]> values = Maps.newLinkedHashMap();
		List<DeviceObject> objects = Lists.newArrayList(device.getImage().getObjects());
		objects.add(0, device);
		for (DeviceObject object : objects)
			for (ImageField field : object.getImageFields())
				for (int i = 0; i < field.getLength(); i++)
					values.put(field.getSignature() + ":" + i, new Object[] { object.getId(), field, i, String.valueOf(field.getValueAt(i)) });
		return values;
	}

	/** Queues the values that differ from the snapshot as one batch of state updates. */
	void publishChanges(Device device, Map<String, Object[]> before) {
		List<StateUpdateEvent> updates = Lists.newArrayList();
		for (Object[] now : snapshot(device).values()) {
			ImageField field = (ImageField) now[1];
			int pos = (Integer) now[2];
			Object[] then = before.get(field.getSignature() + ":" + pos);
			if (then == null || !then[3].equals(now[3]))
				updates.add(new StateUpdateEvent((ID) now[0], field.getLength() > 1 ? field.getSignature() + ":" + pos : field.getSignature(),
						field.getIndex(), (String) now[3], field.getContainer() == IDD.CONTAINER_ALARM));
		}
		if (!updates.isEmpty())
			publish(ServiceTopic.IMAGE_UPDATES, device.getId(), (Serializable) updates);
	}

	/** @return the image's field of the same signature as the given one, or null */
	static ImageField find(Device device, ImageField field) {
		DeviceObject owner = field.getParentContainer() != 0
				? device.getImage().getObject(field.getParentContainer(), field.getParentIndex())
				: field.getContainer() == IDD.CONTAINER_DEVICE ? device : device.getImage().getObject(field.getContainer(), field.getObjectIndex());
		if (owner == null)
			return null;
		for (ImageField f : owner.getImageFields())
			if (f.getSignature().equals(field.getSignature()))
				return f;
		return null;
	}

	void systemEvent(ID did, SystemEventType type, ID context, String... params) {
		SystemEvent event = new SystemEvent(did.getUid(), type, System.currentTimeMillis(), Lists.newArrayList(Arrays.asList(params)),
				SystemEventSeverity.INFO, SystemEventFacility.IRRIGATION, context.getUid(), null);
		systemEvents.add(event);
		publish(ServiceTopic.SYSEVENTS, did, new SystemEvents(did, Lists.newArrayList(event)));
	}
}
