package com.evreto.commons.idd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageFieldTest {

	@Test
	public void scaledFieldKeepsRawValuesAndGivesUserValuesByResolution() {
		ImageField field = new ImageField(31, 2, 111, Long.class, 1, 100, true);
		field.setFloatValue(12.345f);
		assertEquals(1235L, field.getValue());
		assertEquals(12.35f, field.getFloatValue(), 0.0001f);
		assertEquals(12.35f, (Float) field.getUserValueAt(0), 0.0001f);
		field.setUserValue("0.5");
		assertEquals(50, field.getIntValue());
	}
}
