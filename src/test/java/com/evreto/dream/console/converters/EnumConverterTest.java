package com.evreto.dream.console.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.evreto.commons.types.PushMode;
import com.jidesoft.converter.ConverterContext;

import org.junit.Test;

public class EnumConverterTest {
    private final EnumConverter converter = new EnumConverter();

    @Test
    public void shownNamesParseBackToTheChoicesOfTheContext() {
        ConverterContext context = new ConverterContext("EnumConverter", PushMode.values());
        for (PushMode mode : PushMode.values()) {
            assertEquals(mode, converter.fromString(converter.toString(mode, context), context));
        }
        // Without choices nothing can be parsed; null shows as empty text.
        assertFalse(converter.supportFromString("x", EnumConverter.CONTEXT));
        assertNull(converter.fromString(converter.toString(PushMode.values()[0], EnumConverter.CONTEXT), EnumConverter.CONTEXT));
        assertEquals("", converter.toString(null, EnumConverter.CONTEXT));
    }
}
