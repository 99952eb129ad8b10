package com.evreto.serverstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceCommand;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.RC;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.idd.DreamImageBuilder;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.SequenceValveState;
import com.evreto.dream.console.AppState;
import com.evreto.dream.console.Application;
import com.evreto.dream.console.client.DeviceRepositoryImpl;
import com.evreto.dream.console.client.HessianProxyWithContextFactory;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.Device;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.LoginException;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ServiceEvent;
import com.evreto.server.core.events.ServiceTopic;
import com.evreto.server.core.events.StateUpdateEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The console's own client classes against the Dream server stand-in, started on a free port.
 */
public class ServerStubTest {

	private static HttpServer server;
	private static String url;
	private static String home;
	private static final ID NORTH_FIELD = new ID(1001);

	@BeforeClass
	public static void start() throws Exception {
		server = ServerStub.start("localhost", 0, new File("stubs/data"));
		url = "http://localhost:" + server.getAddress().getPort() + "/rpc/";
		home = Environment.getHomeDirectory();
		Environment.load(Files.createTempDirectory("server-stub-test").toString());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop(0);
		Environment.load(home);
		setApplication(null);
	}

	private static <T> T proxy(Class<T> api, String path) throws Exception {
		return api.cast(new HessianProxyWithContextFactory().create(api, url + path));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheCredentialsCode() throws Exception {
		DreamService service = proxy(DreamService.class, "service");
		try {
			service.login("admin", "wrong", true);
			fail("logged in with a wrong password");
		} catch (LoginException e) {
			assertEquals(RC.ACCESS_CREDENITIALS, e.getRc());
		}
		assertEquals("admin", service.login("admin", "admin", true).getUsername());
	}

	@Test
	public void theOnlineTargetsAreListedAndTheirImagesLoadedIntoTheRepository() throws Exception {
		DreamService service = proxy(DreamService.class, "service");
		User user = service.login("operator", "operator", true);
		// the console's Context asks its application for the signed-in user
		setApplication((Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> "getUser".equals(method.getName()) ? user
						: "getState".equals(method.getName()) ? AppState.ACTIVE : null));

		AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
		spring.getBeanFactory().registerSingleton("service", service);
		spring.getBeanFactory().registerSingleton("imageBuilder", new DreamImageBuilder());
		spring.getBeanFactory().registerSingleton("admin", proxy(Administrator.class, "administrator"));
		spring.getBeanFactory().registerSingleton("authorizer", proxy(Authorizer.class, "authorizer"));
		spring.refresh();
		DeviceRepositoryImpl repository = new DeviceRepositoryImpl();
		spring.getAutowireCapableBeanFactory().autowireBean(repository);

		repository.initialize();
		repository.joinLoader();

		assertTrue(repository.isInitialized());
		// 1003 is offline, so it is not listed
		assertEquals(Lists.newArrayList(new ID(1001), new ID(1002)), Lists.newArrayList(new TreeSet<ID>(repository.listDevices())));
		Device device = repository.getDevice(NORTH_FIELD);
		assertEquals("North Field", device.getName());
		assertNotNull(device.getImage().getObject(IDD.CONTAINER_VALVE, 4));
		assertNotNull(((Dream) device).getPreferences());
		spring.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSavedFieldAndACommandComeBackAsStateUpdates() throws Exception {
		DreamService service = proxy(DreamService.class, "service");
		String sid = service.login("manager", "manager", true).getSid();
		Device device = new DreamImageBuilder().createDevice(NORTH_FIELD, service.downloadTargetImage(sid, NORTH_FIELD, 0));
		Valve first = device.getImage().getObject(IDD.CONTAINER_VALVE, 1);
		Valve second = device.getImage().getObject(IDD.CONTAINER_VALVE, 2);
		assertFalse(second.isOpened());

		ImageField name = first.getNameField().clone();
		name.setValue("Rose bed");
		service.saveFields(sid, NORTH_FIELD, Lists.newArrayList(name));
		service.executeCommand(sid, new DeviceCommand(NORTH_FIELD, IDD.CMD_OUTPUT_OPEN).appendParam(second.getId().toString()));

		List<StateUpdateEvent> updates = Lists.newArrayList();
		for (ServiceEvent event : service.listen(sid, 5))
			if (event.getTopic() == ServiceTopic.IMAGE_UPDATES)
				updates.addAll((List<StateUpdateEvent>) event.getData());
		device.updateStates(updates);

		assertEquals(2, updates.size());
		assertEquals("Rose bed", first.getName());
		assertTrue(second.isOpened() && second.isOpenedManually());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aStartedProgramRunsTheGivenUnitWithItsValvesOpen() throws Exception {
		DreamService service = proxy(DreamService.class, "service");
		String sid = service.login("operator", "operator", true).getSid();
		ID orchard = new ID(1002);
		Device device = new DreamImageBuilder().createDevice(orchard, service.downloadTargetImage(sid, orchard, 0));
		Program program = device.getImage().getObject(IDD.CONTAINER_PROGRAM, 1);

		// as the console sends it: program index, zero-based unit, start mode
		service.executeCommand(sid, new DeviceCommand(orchard, IDD.CMD_PROGRAM_START).appendParam(1).appendParam(1).appendParam(0));
		for (ServiceEvent event : service.listen(sid, 5))
			if (event.getTopic() == ServiceTopic.IMAGE_UPDATES)
				device.updateStates((List<StateUpdateEvent>) event.getData());

		assertEquals(ProgramState.RUNNING, program.getState());
		assertEquals(program.getSequence().get(1), program.getCurrentUnit());
		assertEquals(SequenceValveState.FINISHED, program.getSequenceValve(0).getState());
		assertTrue(program.getSequenceValve(1).getValve().isOpened());
		assertEquals(program.getSequenceValve(1).getWaterPlanned(), program.getSequenceValve(1).getWaterLeft());
	}

	private static void setApplication(Application app) throws Exception {
		Field field = Context.class.getDeclaredField("application");
		field.setAccessible(true);
		field.set(null, app);
	}
}
