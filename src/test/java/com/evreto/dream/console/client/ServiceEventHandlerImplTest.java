package com.evreto.dream.console.client;

import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.actions.FakeAlarmAction;
import com.evreto.dream.console.alerts.AlarmPanel;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceEventHandlerImplTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** An alarm raised on North Field's main valve comes back as an alarm update and pops up. */
	@Test(timeout = 60000)
	public void raisedAlarmPopsUp() throws Exception {
		ID origin = Context.getImage(new ID(1001)).getObjects(ObjectType.MAINVALVE).get(0).getId();
		new FakeAlarmAction(origin, new CommandListenerAdapter()).execute();
		while (!alarmPanelShowing()) {
			Thread.sleep(200);
		}
		assertTrue(alarmPanelShowing());
	}

	private static boolean alarmPanelShowing() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && contains(w))
				return true;
		return false;
	}

	private static boolean contains(Container c) {
		for (Component child : c.getComponents())
			if (child instanceof AlarmPanel && child.isShowing() || child instanceof Container && contains((Container) child))
				return true;
		return false;
	}
}
