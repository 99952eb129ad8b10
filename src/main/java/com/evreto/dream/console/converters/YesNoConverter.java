/*
 * Renders a Boolean, Long or Integer as localized yes or no text, looking up the localizer on
 * every call; it reports no support for parsing text back.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

public class YesNoConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("YesNo");


    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        // Parsing is reported as unsupported, and any input gives null.
        return null;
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

        // Numbers mean yes only when strictly positive, so 1L gives yes while 0 and -3 give no;
        // null or any other type gives "???".
        if (o instanceof Boolean)
            return ((Boolean) o) ? i18n.getString("common.YES") : i18n.getString("common.NO");
        else if (o instanceof Long)
            return ((Long) o) > 0 ? i18n.getString("common.YES") : i18n.getString("common.NO");
        else if (o instanceof Integer)
            return ((Integer) o) > 0 ? i18n.getString("common.YES") : i18n.getString("common.NO");
        else
            return "???";
    }
}
