package com.evreto.dream.console.views.plan.fertlimits;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FertLimitsModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** Built for North Field (a line with a fert site), then switched to Greenhouse (no image). */
	@Test
	public void targetWithoutImageDropsTheLineSpans() {
		FertLimitsModel model = new FertLimitsModel();
		model.setTarget(new ID(1003L));
		assertNull(model.getCellSpanAt(0, 0));
		model.destroy();
	}

	@Test
	public void targetWithoutImageTellsTheTable() {
		FertLimitsModel model = new FertLimitsModel();
		boolean[] fired = new boolean[1];
		model.addTableModelListener(e -> fired[0] = true);
		model.setTarget(new ID(1003L));
		assertTrue(fired[0]);
		model.destroy();
	}
}
