package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.evreto.dream.console.context.Context;

/**
 * Shows enum values by their localized names; CONTEXT_US prefers the US-units names. Text is
 * parsed back by matching it against the choices that the context carries as user object (an
 * Object[]); without choices it cannot be parsed.
 */
public class EnumConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("EnumConverter");
    public static final ConverterContext CONTEXT_US = new ConverterContext("EnumConverterUs");

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        if (o == null)
            return "";
        // Only the US context name selects the US names; a context carrying choices keeps it.
        boolean us = converterContext != null && CONTEXT_US.getName().equals(converterContext.getName());
        return Context.getLocalizer().denum(o, us);
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        if (string == null || converterContext == null)
            return null;
        Object[] choices = null;
        if (converterContext.getUserObject() instanceof Object[])
            choices = (Object[]) converterContext.getUserObject();
        if (choices == null)
            return null;
        for (Object choice : choices) {
            if (choice != null && (string.equals(toString(choice, converterContext)) || string.equals(choice.toString())))
                return choice;
        }
        return null;
    }

    @Override
    public boolean supportFromString(String string, ConverterContext converterContext) {
        return converterContext != null && converterContext.getUserObject() instanceof Object[];
    }
}
