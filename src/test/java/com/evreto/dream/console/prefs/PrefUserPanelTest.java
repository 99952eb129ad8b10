package com.evreto.dream.console.prefs;

import static org.junit.Assert.assertEquals;

import com.evreto.commons.types.PushMode;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PrefUserPanelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** The personal page's OK saves the user on the server: the next login has the new values. */
	@Test(timeout = 60000)
	public void okSavesTheUserForTheNextLogin() throws Exception {
		PrefUserPanel panel = new PrefUserPanel();
		panel.new PrefProperty(0, String.class, "", "", "").setValue("admin@example.com");
		PrefUserPanel.PrefProperty push = panel.new PrefProperty(3, PushMode.class, "", "", "");
		push.setValue(PushMode.ALARMS);
		assertEquals(PushMode.ALARMS, push.getValue());
		panel.fireButtonEvent(0, "OK");

		User again = Context.getService().login("admin", "admin", true);
		Context.getService().logout(again.getSid());
		assertEquals("admin@example.com", again.getEmail());
		assertEquals(PushMode.ALARMS, again.getPushMode());
	}
}
