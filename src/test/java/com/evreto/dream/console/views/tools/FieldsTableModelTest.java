package com.evreto.dream.console.views.tools;

import static org.junit.Assert.assertEquals;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.context.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FieldsTableModelTest {

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ConsoleSession.stop();
	}

	/** A fractional value typed for a field kept in hundredths (water meter 1's 6:1.100) is saved as 2.5, i.e. 250. */
	@Test
	public void aFractionalValueIsSavedInTheFieldsResolution() throws Exception {
		ID did = new ID(DeviceType.DREAM, 1001);
		FieldsTableModel model = new FieldsTableModel();
		model.setObject(Context.getObject(new ID(did, 6, 1)));
		int row = 0;
		while (!model.getValueAt(row, 0).toString().trim().equals("6:1.100:0"))
			row++;
		final int at = row;
		String typed = Context.getLocalizer().getNumberFormat().format(2.5);
		SwingUtilities.invokeAndWait(() -> model.setValueAt(typed, at, 1));

		String saved = "0";
		long until = System.currentTimeMillis() + 10000;
		while (saved.equals("0") && System.currentTimeMillis() < until) {
			Thread.sleep(200);
			try (InputStream is = Context.getService().downloadTargetImage(Context.getSid(), did, 0)) {
				for (String line : IOUtils.toString(is, StandardCharsets.UTF_8).split("\n"))
					if (line.startsWith("6:1.100\t"))
						saved = line.substring(line.lastIndexOf('\t') + 1).trim();
			}
		}
		assertEquals("250", saved);
	}
}
