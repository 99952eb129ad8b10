package com.evreto.dream.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.client.ConnectProfile;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.Target;
import com.evreto.serverstub.ServerStub;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console started as its main class starts it, with a remembered profile, against the server
 * stand-in on a free port. Needs a display.
 */
public class ConsoleLoaderTest {

	private static HttpServer server;
	private static int currentProfile;
	private static ConnectProfile profile;

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		server = ServerStub.start("localhost", 0, new File("stubs/data"));
		currentProfile = ClientPrefs.getInteger("currentProfile", -1);
		if (ClientPrefs.getProperty(ClientPrefs.LOCALE, null) == null) {
			ClientPrefs.putProperty(ClientPrefs.LOCALE, "en_US");
		}
		ClientPrefs.putProperty("com.evreto.dream.logServerHost", "localhost");
		profile = ConnectProfile.makeNew("console loader test");
		profile.setHostName("localhost");
		profile.setPortNumber(server.getAddress().getPort());
		profile.setUserName("admin");
		profile.setPassword("admin");
		profile.setRemember(true);
		profile.save();

		ConsoleLoader.main(new String[] { Files.createTempDirectory("console-home").toString() });
		long until = System.currentTimeMillis() + 60000;
		while (!isLoaded() && System.currentTimeMillis() < until) {
			Thread.sleep(200);
		}
	}

	private static boolean isLoaded() {
		DeviceRepository repo = Context.getApplication() != null ? Context.getBean(DeviceRepository.class) : null;
		return repo != null && repo.isInitialized() && Context.getApplication().getState().isActive();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server == null) {
			return;
		}
		Context.getApplication().terminate();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		profile.remove();
		ClientPrefs.putInteger("currentProfile", currentProfile);
		server.stop(0);
	}

	@Test
	public void logsInAndLoadsTheUsersTargets() throws Exception {
		assertTrue(isLoaded());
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
