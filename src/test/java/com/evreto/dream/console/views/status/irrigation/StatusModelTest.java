package com.evreto.dream.console.views.status.irrigation;

import static org.junit.Assert.assertEquals;

import com.evreto.dream.console.ConsoleSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatusModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** Activated again (as a target switch does), the running programs table keeps its columns. */
	@Test
	public void activatingAgainKeepsTheColumns() {
		StatusModel model = new StatusModel();
		model.activate(true);
		int columns = model.getColumnCount();
		model.activate(false);
		model.activate(true);
		model.activate(false);
		assertEquals(columns, model.getColumnCount());
	}
}
