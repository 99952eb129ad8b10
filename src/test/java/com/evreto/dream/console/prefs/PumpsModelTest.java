package com.evreto.dream.console.prefs;

import static org.junit.Assert.assertNull;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.views.status.watersources.Columns;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PumpsModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** Cleared after a device with pumps (North Field), the model keeps no merged source cell. */
	@Test
	public void clearedTargetDropsTheSourceSpans() {
		PumpsModel model = new PumpsModel();
		model.setTarget(new ID(1001L));
		model.setTarget(null);
		assertNull(model.getCellSpanAt(0, Columns.SOURCE.ordinal()));
	}
}
