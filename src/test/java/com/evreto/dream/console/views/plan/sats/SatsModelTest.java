package com.evreto.dream.console.views.plan.sats;

import static org.junit.Assert.assertEquals;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleSession;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SatsModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** Switched to a target with no image (Greenhouse, offline), a sorted table shows no rows. */
	@Test
	public void targetWithoutImageEmptiesTheTable() {
		SatsModel model = new SatsModel();
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		model.setTarget(new ID(1001L));
		assertEquals(1, table.getRowCount());
		model.setTarget(new ID(1003L));
		assertEquals(0, table.getRowCount());
	}
}
