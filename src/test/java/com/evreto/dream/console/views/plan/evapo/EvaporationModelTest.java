package com.evreto.dream.console.views.plan.evapo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleSession;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EvaporationModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** Switched to a target with no loaded device (offline Greenhouse), the table drops its columns. */
	@Test
	public void targetWithoutDeviceLeavesNoColumns() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EvaporationModel model = new EvaporationModel();
			JTable table = new JTable(model);
			model.setTarget(new ID(1001));
			assertTrue(table.getColumnCount() > 0);
			model.setTarget(new ID(1003));
			assertEquals(0, table.getColumnCount());
		});
	}
}
