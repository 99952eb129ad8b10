package com.evreto.dream.console.converters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HourMinuteConverterTest {
    private final HourMinuteConverter converter = new HourMinuteConverter();

    @Test
    public void convertsBothWaysAndRejectsOutOfRangeText() {
        assertEquals(125L, converter.fromString("02:05", HourMinuteConverter.CONTEXT));
        assertEquals("02:05", converter.toString(125L, HourMinuteConverter.CONTEXT));
        assertEquals(0L, converter.fromString("100:00", HourMinuteConverter.CONTEXT));
        assertEquals(0L, converter.fromString("10:60", HourMinuteConverter.CONTEXT));
        assertEquals(0L, converter.fromString("12:", HourMinuteConverter.CONTEXT));
        assertEquals("", converter.toString(0L, HourMinuteConverter.IGNORE_ZERO_CONTEXT));
    }
}
