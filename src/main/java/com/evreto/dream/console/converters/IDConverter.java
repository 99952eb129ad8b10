/*
 * Converts device identifiers to display text, with a context choosing between the display form
 * and the name form. It is display-only: parsing is reported as unsupported and text is passed
 * back unchanged.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceObject;

public class IDConverter implements ObjectConverter {
    public static final ConverterContext CTX_NAME = new ConverterContext("name");
    /**
     * Only CTX_DISPLAY is tested in toString; CTX_NAME, null or any other context selects the name
     * form.
     */
    public static final ConverterContext CTX_DISPLAY = new ConverterContext("display");


    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        // Returns the input text itself rather than an ID.
        return string;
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
        if (o == null)
            return null;

        // Device objects always use the display form with the flag set, whatever the context.
        if (o instanceof DeviceObject)
            return Helper.id2dispay(((DeviceObject)o).getId(), true);
        else if (o instanceof ID) {
            ID id = (ID)o;

            // A container value of 0 is shown as "-" before the context is consulted.
            if (id.getIddContainer() == 0) {
                return "-";
            } else {
                if (CTX_DISPLAY.equals(converterContext))
                    return Helper.id2dispay(id, true);
                else
                    return Helper.id2name(id);
            }
        } else {
            // Any other non-null object falls back to its own toString.
            return o.toString();
        }
    }
}
