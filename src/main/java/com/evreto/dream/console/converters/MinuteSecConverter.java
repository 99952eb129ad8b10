/*
 * Converts "mm:ss" text to a Long count of seconds and back, returning 0 for any malformed or
 * out-of-range text.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import org.springframework.util.StringUtils;

public class MinuteSecConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("MinuteSec");


    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        String[] split;
        long m = 0;
        long s = 0;

        if (string == null)
            return (long)0;

        if (string.isEmpty())
            return (long)0;

        // The tokenizer trims tokens and drops empty ones, so exactly two numeric parts must
        // remain.
        split = StringUtils.tokenizeToStringArray(string, ":");

        if (split.length != 2)
            return (long)0;

        try {
            m = Long.parseLong(split[0]);
            s = Long.parseLong(split[1]);
        } catch(NumberFormatException nfe) {
            return (long)0;
        }

        // Minutes are limited to 0–99 and seconds to 0–59; every failure returns 0, the same as
        // "00:00".
        if ((m < 0) || (m > 99))
            return (long)0;

        if ((s < 0) || (s > 59))
            return (long)0;

        // For example, "05:30" gives 5*60 + 30 = 330 seconds.
        return m * 60 + s;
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
        long total;

        // Only Long totals are formatted; an Integer or null prints as empty text.
        if (!(o instanceof Long))
            return "";

        total = (long) o;

        // 330 prints as "05:30"; totals of 100 minutes or more widen the minute field, such as
        // 6000 as "100:00".
        return String.format("%02d:%02d", total / 60, total % 60);
    }
}
