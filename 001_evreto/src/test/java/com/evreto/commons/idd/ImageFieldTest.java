package com.evreto.commons.idd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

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

	@Test
	public void valuesTakeTheFieldsTypeWhateverIsSet() {
		ImageField flag = new ImageField(1, 0, 195, Boolean.class, 1, 1, true);
		flag.setValue(1);
		assertEquals(Boolean.TRUE, flag.getValue());
		assertEquals(1, flag.getIntValue());
		flag.setStringValue("false");
		assertFalse(flag.hasValue());

		ImageField array = new ImageField(24, 3, 100, Long.class, 4, 1, true);
		array.setValues(Arrays.asList("7", "9"));
		array.setValueAt(3, 2.0f);
		assertEquals(Arrays.asList(7L, 9L, 0L, 2L), Arrays.asList(array.getValueAt(0), array.getValueAt(1), array.getValueAt(2), array.getValueAt(3)));
		assertEquals(9, array.getIntValueAt(1));
		assertTrue(array.hasValue());
		assertEquals("24:3.100:0-3=7,9,0,2", array.toIddFormat());
	}

	@Test
	public void nestedFieldsAreSignedUnderTheirParentAndEqualBySignature() {
		ImageField field = new ImageField(33, 2, 107, Long.class, 1, 1, false);
		field.setParent(32, 5);
		assertEquals("32:5.33:2.107", field.getSignature());
		ImageField copy = field.clone();
		copy.setValue(4);
		assertEquals(field, copy);
		assertEquals(0L, field.getValue());
		assertFalse(field.equals(new ImageField(33, 2, 107, Long.class, 1, 1, false)));
	}
}
