/*
 * Renders a Boolean, Long or Integer flag as localized enabled or disabled text for display,
 * fetching the localizer on every call, and reports that it cannot parse text back.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

public class EnableDisableConverter implements ObjectConverter {
    /**
     * Named converter context shared as a single static instance per class.
     */
    public static final ConverterContext CONTEXT = new ConverterContext("EnableDisable");


    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        // Parsing is reported as unsupported, so this constant Boolean false is returned whatever
        // the input.
        return false;
    }

    @Override
    public boolean supportFromString(String string, ConverterContext converterContext) {
        return false;
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        Localizer i18n = Context.getLocalizer();

        // Numbers count as enabled only when strictly positive, so 5L gives the enabled text while
        // 0 and -1 both give disabled; null or any other type falls through to the "???"
        // placeholder.
        if (o instanceof Boolean)
            return ((Boolean) o) ? i18n.getString("common.ENABLED") : i18n.getString("common.DISABLED");
        else if (o instanceof Long)
            return ((Long) o) > 0 ? i18n.getString("common.ENABLED") : i18n.getString("common.DISABLED");
        else if (o instanceof Integer)
            return ((Integer) o) > 0 ? i18n.getString("common.ENABLED") : i18n.getString("common.DISABLED");
        else
            return "???";
    }
}
