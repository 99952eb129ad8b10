package com.evreto.dream.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.ProgramStartMode;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.commands.StartProgramCommand;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.server.core.Target;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.kordamp.ikonli.swing.FontIcon;

/**
 * The console started as its main class starts it (see {@link ConsoleSession}).
 */
public class ConsoleLoaderTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	@Test
	public void logsInAndLoadsTheUsersTargets() throws Exception {
		assertTrue(ConsoleSession.isLoaded());
		assertEquals("admin", Context.getUser().getUsername());
		Set<ID> expected = new TreeSet<>();
		List<Target> targets = Context.getService().listTargets(Context.getSid(), DeviceType.DREAM, true, true);
		for (Target target : targets) {
			expected.add(target.getDeviceID());
		}
		assertTrue(!expected.isEmpty());
		assertEquals(expected, new TreeSet<>(Context.getDeviceIDs()));
	}

	@Test
	public void fontKeysOfEachIconPackGiveGlyphs() {
		Images images = Context.getBean(Images.class);
		for (String key : new String[] { "/fonts/fa-save.16", "/fonts/ion4-ios-radio.16", "/fonts/wi-raindrop.16.90.90.90" }) {
			assertTrue(key, images.getIcon(key) instanceof FontIcon);
		}
	}

	@Test
	public void aProgramStartedFromTheConsoleShowsRunning() throws Exception {
		Program program = Context.getDevice(new ID(1002)).getImage().getObject(IDD.CONTAINER_PROGRAM, 1);
		StartProgramCommand command = new StartProgramCommand(Collections.singletonList(program), ProgramStartMode.NORMAL, 0, new CommandListenerAdapter());
		command.execute();
		assertNull(command.get());
		long until = System.currentTimeMillis() + 20000;
		while (program.getState() != ProgramState.RUNNING && System.currentTimeMillis() < until) {
			Thread.sleep(200);
		}
		assertEquals(ProgramState.RUNNING, program.getState());
	}
}
