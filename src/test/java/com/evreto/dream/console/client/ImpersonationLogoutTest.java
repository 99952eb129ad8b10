package com.evreto.dream.console.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.events.LifecycleEvent;
import com.evreto.server.core.Role;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging out while impersonating, against the server stand-in: the console goes back to the
 * impersonator.
 */
public class ImpersonationLogoutTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
		assertTrue(ConsoleSession.isLoaded());
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	@Test
	public void logoutWhileImpersonatingGoesBackToTheImpersonator() throws Exception {
		ConsoleClient client = (ConsoleClient) Context.getApplication();
		client.impersonate("operator");
		assertEquals("operator", client.getUser().getUsername());
		assertEquals(Role.ADMIN, client.getImpersonatorRole());

		SwingUtilities.invokeAndWait(() -> BusEvents.pulse(LifecycleEvent.LOGOUT));
		assertEquals("admin", client.getUser().getUsername());
		assertEquals(Role.NONE, client.getImpersonatorRole());
	}
}
