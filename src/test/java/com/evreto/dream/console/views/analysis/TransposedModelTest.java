package com.evreto.dream.console.views.analysis;

import static org.junit.Assert.assertEquals;

import com.evreto.server.core.data.TObservation;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTable;

import org.junit.Test;

public class TransposedModelTest {

	/** New data with two values per observation gives a table with the time and two columns. */
	@Test
	public void newDataShowsItsColumns() {
		TransposedModel model = new TransposedModel("dd-MM-yyyy");
		JTable table = new JTable(model);
		model.setData(Arrays.asList("a", "b"), Collections.singletonList(new TObservation(0L)));
		assertEquals(3, table.getColumnCount());
	}
}
