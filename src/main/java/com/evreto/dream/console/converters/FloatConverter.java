/*
 * Converts between Float values and text using the shared localizer's number format, with NaN
 * standing for "no value" in both directions. The instance methods serve the converter interface,
 * and a NumberFormat placed in the context's user object can override the display format. The
 * static helpers give the same conversions without a context.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.evreto.dream.console.context.Context;

import java.text.NumberFormat;

public class FloatConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("Float");

    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        // Null and empty text become NaN rather than null, so callers always get a float back and
        // toString turns it into empty text again.
        if (string == null) return Float.NaN;
        if (string.isEmpty()) return Float.NaN;

        try {
            // The parse is locale-aware, so the decimal separator follows the localizer. Any
            // failure, such as "abc", is swallowed and becomes NaN.
            return Context.getLocalizer().getNumberFormat().parse(string).floatValue();
        } catch (Exception ex) {
            return Float.NaN;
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
        // Non-Float values and NaN both render as empty text, which mirrors fromString's NaN for
        // empty input.
        if (!(o instanceof Float))
            return "";

        if (((Float) o).isNaN())
            return "";

        NumberFormat nf = Context.getLocalizer().getNumberFormat();

        // A caller-supplied NumberFormat, for example one with fixed fraction digits, takes
        // precedence over the localizer's format.
        if (converterContext != null && converterContext.getUserObject() instanceof NumberFormat)
            nf = (NumberFormat) converterContext.getUserObject();

        return nf.format(o);
    }

    /**
     * Unlike the instance toString, this ignores any context override and passes non-Float values
     * straight to the number format instead of blanking them.
     */
    public static String toString(Object o) {
        if (o instanceof Float)
            if (((Float) o).isNaN())
                return "";

        return Context.getLocalizer().getNumberFormat().format(o);
    }

    /**
     * Same parse as fromString, but returns a primitive; an exception from the format gives NaN.
     */
    public static float toFloat(String s) {
        try {
            return Context.getLocalizer().getNumberFormat().parse(s).floatValue();
        } catch (Exception ex) {
            return Float.NaN;
        }
    }
}
