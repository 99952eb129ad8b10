package com.evreto.dream.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.Target;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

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
	public void eachMappedPerspectiveHasItsView() throws Exception {
		ConsoleViewFactory factory = Context.getBean(ConsoleViewFactory.class);
		Set<Perspective> failed = EnumSet.noneOf(Perspective.class);
		for (Perspective p : EnumSet.complementOf(EnumSet.of(Perspective.USERS, Perspective.CONSTRUCTION))) {
			SwingUtilities.invokeAndWait(() -> factory.getView(p));
			if (!factory.isViewInitialized(p)) {
				failed.add(p);
			}
		}
		assertEquals(EnumSet.noneOf(Perspective.class), failed);
	}
}
