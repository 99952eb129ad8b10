/*
 * Converts "hh:mm" text to a Long count of minutes and back. Any malformed or out-of-range input
 * parses to 0, and a special context makes a zero total display as empty text.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import org.springframework.util.StringUtils;

public class HourMinuteConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("HourMinute");
    /**
     * When this context is passed to toString, a zero total shows as empty text instead of
     * "00:00".
     */
    public static final ConverterContext IGNORE_ZERO_CONTEXT = new ConverterContext("HourMinuteNonZero");

    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        String[] split;
        long h = 0;
        long m = 0;

        if (string == null)
            return (long)0;

        if (string.isEmpty())
            return (long)0;

        // Spring's tokenizer trims tokens and drops empty ones, so " 1 : 5" and "1::5" both yield
        // two tokens.
        split = StringUtils.tokenizeToStringArray(string, ":");

        // Every rejection returns 0, so invalid input cannot be told apart from a real "00:00".
        if (split.length != 2)
            return (long)0;

        try {
            h = Long.parseLong(split[0]);
            m = Long.parseLong(split[1]);
        } catch(NumberFormatException nfe) {
            return (long)0;
        }

        // Hours are capped at 99 so parsed values print back with two hour digits.
        if ((h < 0) || (h > 99))
            return (long)0;

        if ((m < 0) || (m > 59))
            return (long)0;

        // For example, "12:34" gives 12*60+34 = 754 minutes.
        return h * 60 + m;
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

        if (!(o instanceof Long))
            return "";

        total = (long) o;

        // A zero is blanked only for the ignore-zero context; any other context, including null,
        // prints "00:00".
        if (total == 0 && IGNORE_ZERO_CONTEXT.equals(converterContext))
            return "";

        // 754 prints as "12:34"; totals of 100 hours or more print wider, such as 6000 as
        // "100:00".
        return String.format("%02d:%02d", total / 60, total % 60);
    }
}
