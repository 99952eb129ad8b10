/*
 * Parses text into an IONumber and prints its number back, for use where I/O numbers are edited as
 * plain integers.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

public class IONumberConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("IONumber");


    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        // Non-numeric text, such as "a1", gives null instead of an exception. Parsed numbers
        // always start with used set to false.
        try {
            return new IONumber(Integer.parseInt(string), false);
        } catch(Exception ex) {
            return null;
        }
    }

    @Override
    public boolean supportFromString(String string, ConverterContext converterContext) {
        return true;
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        // Prints only the number, the same text IONumber.toString gives; the used flag is not
        // shown, and non-IONumber values print as empty text.
        if (o instanceof IONumber)
            return "" + ((IONumber)o).getIo();
        else
            return "";
    }
}
