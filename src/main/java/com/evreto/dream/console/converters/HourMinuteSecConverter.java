/*
 * Converts "hh:mm:ss" text to a Long count of seconds and back, returning 0 for any text that is
 * malformed or out of range.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import org.springframework.util.StringUtils;

public class HourMinuteSecConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("HourMinuteSec");


    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        String[] split;
        long h = 0;
        long m = 0;
        long s = 0;

        if (string == null)
            return (long)0;

        if (string.isEmpty())
            return (long)0;

        // The tokenizer trims whitespace and drops empty tokens, so exactly three numeric parts
        // must remain.
        split = StringUtils.tokenizeToStringArray(string, ":");

        // Every failed check below yields 0, which looks the same as a parsed "00:00:00".
        if (split.length != 3)
            return (long)0;

        try {
            h = Long.parseLong(split[0]);
            m = Long.parseLong(split[1]);
            s = Long.parseLong(split[2]);
        } catch(NumberFormatException nfe) {
            return (long)0;
        }

        // Hours 0–99, and minutes and seconds 0–59, keep each field two digits wide when printed
        // back.
        if ((h < 0) || (h > 99))
            return (long)0;

        if ((m < 0) || (m > 59))
            return (long)0;

        if ((s < 0) || (s > 59))
            return (long)0;

        // For example, "01:02:03" gives 1*3600 + 2*60 + 3 = 3723 seconds.
        return h * 3600 + m * 60 + s;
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
        long total = 0;

        // Integer totals are accepted as well as Long; anything else, including null, prints as
        // empty text.
        if (o instanceof Long)
            total = (long)o;
        else if (o instanceof Integer)
            total = (Integer)o;
        else
            return "";

        // 3723 prints as "01:02:03"; more than 99 hours widens the first field.
        return String.format("%02d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
    }
}
