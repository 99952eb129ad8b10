package com.evreto.dream.console.views.plan.radiation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RsetsModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** Shown for North Field, then again after the target changed to Greenhouse (no image). */
	@Test
	public void newTargetDropsTheSetSpans() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Context.setCurrentTarget(new ID(1001L));
			RsetsModel model = new RsetsModel();
			model.activate(true);
			assertNotNull(model.getCellSpanAt(0, RsetsModel.Columns.ID.ordinal()));
			Context.setCurrentTarget(new ID(1003L));
			model.activate(true);
			Context.setCurrentTarget(new ID(1001L));
			assertNull(model.getCellSpanAt(0, RsetsModel.Columns.ID.ordinal()));
		});
	}
}
