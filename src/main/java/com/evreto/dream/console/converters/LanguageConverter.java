/*
 * Converts locale codes to Locale objects and shows the language name for a Locale or locale code,
 * falling back to the default locale when parsing fails and to "English" for other values.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;

public class LanguageConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("Language");

    @Override
    public Object fromString(String s, ConverterContext converterContext) {
        try {
            // A code such as "de_DE" becomes a Locale. A malformed code throws and is replaced by
            // the JVM default locale, while null input gives null.
            return LocaleUtils.toLocale(s);
        } catch (Exception ex) {
            return Locale.getDefault();
        }
    }

    @Override
    public boolean supportFromString(String s, ConverterContext converterContext) {
        return true;
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        if (o instanceof Locale) {
            // The name is rendered in the default locale's language, so Locale "de" shows as
            // "German" under an English default.
            return ((Locale) o).getDisplayLanguage();
        } else if (o instanceof String) {
            // The string is converted directly; unlike fromString, a malformed code here throws
            // out of the method.
            return LocaleUtils.toLocale(o.toString()).getDisplayLanguage();
        } else
            return "English";
    }
}
