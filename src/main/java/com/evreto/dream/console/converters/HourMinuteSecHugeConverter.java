/*
 * Like the hour-minute-second converter, but it allows up to 99999 hours and prints the hour field
 * zero-padded to five digits, so long durations keep a fixed width.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import org.springframework.util.StringUtils;

public class HourMinuteSecHugeConverter implements ObjectConverter {
    /**
     * The context name differs from the class name; callers must use this instance, not a new one
     * built from the class name.
     */
    public static final ConverterContext CONTEXT = new ConverterContext("HourMinuteHugeSec");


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

        // The tokenizer trims and drops empty tokens; any count other than three yields 0.
        split = StringUtils.tokenizeToStringArray(string, ":");

        if (split.length != 3)
            return (long)0;

        try {
            h = Long.parseLong(split[0]);
            m = Long.parseLong(split[1]);
            s = Long.parseLong(split[2]);
        } catch(NumberFormatException nfe) {
            return (long)0;
        }

        // Allows up to five hour digits, matching the %05d width used by toString.
        if ((h < 0) || (h > 99999))
            return (long)0;

        if ((m < 0) || (m > 59))
            return (long)0;

        if ((s < 0) || (s > 59))
            return (long)0;

        // For example, "00010:00:05" gives 10*3600 + 0 + 5 = 36005 seconds.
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
        // Only Long totals are formatted; an Integer renders as empty text here.
        if (!(o instanceof Long))
            return "";

        long total = (long)o;

        // 36005 prints as "00010:00:05".
        return String.format("%05d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
    }
}
