package com.evreto.dream.console;

import static org.junit.Assert.assertTrue;

import com.evreto.dream.console.client.ConnectProfile;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.server.core.DeviceRepository;
import com.evreto.serverstub.ServerStub;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.Assume;

/**
 * The console started as its main class starts it, with a remembered profile, against the server
 * stand-in on a free port, for the tests that need it running. Needs a display.
 */
public final class ConsoleSession {

	private static HttpServer server;
	private static int currentProfile;
	private static ConnectProfile profile;

	private ConsoleSession() {
	}

	public static void start() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		server = ServerStub.start("localhost", 0, new File("stubs/data"));
		currentProfile = ClientPrefs.getInteger("currentProfile", -1);
		if (ClientPrefs.getProperty(ClientPrefs.LOCALE, null) == null) {
			ClientPrefs.putProperty(ClientPrefs.LOCALE, "en_US");
		}
		ClientPrefs.putProperty("com.evreto.dream.logServerHost", "localhost");
		// A known location, so that the GIS views do not look up the public address.
		if (ClientPrefs.getLocation(ClientPrefs.MY_LOCATION) == null) {
			ClientPrefs.putProperty(ClientPrefs.MY_LOCATION, "0,0");
		}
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
		// the bootstrap's last steps run on the event thread after the state turns active
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	public static boolean isLoaded() {
		DeviceRepository repo = Context.getApplication() != null ? Context.getBean(DeviceRepository.class) : null;
		return repo != null && repo.isInitialized() && Context.getApplication().getState().isActive();
	}

	public static void stop() throws Exception {
		if (server == null) {
			return;
		}
		SwingUtilities.invokeAndWait(() -> {
			Context.getApplication().terminate();
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		profile.remove();
		ClientPrefs.putInteger("currentProfile", currentProfile);
		server.stop(0);
		server = null;
	}

	/** Waits for a showing dialog holding a component of the type and acts on it on the event thread. */
	public static <T extends Component> void answer(Class<T> type, Consumer<T> action) throws Exception {
		boolean[] done = new boolean[1];
		long until = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < until) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (!done[0] && w instanceof Dialog && w.isShowing()) {
						T c = find(w, type);
						if (c != null) {
							action.accept(c);
							done[0] = true;
						}
					}
			});
		}
		assertTrue("no dialog with a " + type.getSimpleName(), done[0]);
	}

	public static <T extends Component> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
