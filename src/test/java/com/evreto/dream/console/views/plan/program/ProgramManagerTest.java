package com.evreto.dream.console.views.plan.program;

import static org.junit.Assert.assertEquals;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceRepository;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProgramManagerTest {

	private static final ID NORTH_FIELD = new ID(1001);

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** A duplicated program is sent to the server as a new one: the target's image there has it. */
	@Test(timeout = 60000)
	public void duplicateReachesTheServer() throws Exception {
		Device device = Context.getDevice(NORTH_FIELD);
		// room for one more program
		device.setFieldValue(IDD.DREAM_DEALER_PROGS, 3L);
		ProgramManager manager = Context.getBean(ProgramManager.class);
		manager.setCurrentProgram((Program) device.getImage().getObject(IDD.CONTAINER_PROGRAM, 1));
		manager.duplicate("Copy");
		while (device.getImage().getObject(IDD.CONTAINER_PROGRAM, 3) == null) {
			Thread.sleep(200);
		}

		Device reloaded = Context.getBean(DeviceRepository.class).loadDevice(NORTH_FIELD, true);
		assertEquals("Copy", reloaded.getImage().getObject(IDD.CONTAINER_PROGRAM, 3).getName());
	}
}
