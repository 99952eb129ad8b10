/*
 * Maps each ValveState to a short code string for display. It is display-only: parsing is reported
 * as unsupported and always gives null.
 */
package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.evreto.controllers.dream.types.ValveState;

public class ValveStateConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("ValveState");


    @Override
    public Object fromString(String string, ConverterContext converterContext) {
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
        // Null and non-ValveState values return null rather than empty text, unlike most sibling
        // converters.
        if (o == null)
            return null;

        if (!(o instanceof ValveState))
            return null;

        // Each listed state maps to a fixed code that is not localized; a state added later
        // without a case here falls to default.
        switch ((ValveState) o) {
            case CLOSED:
                return "C";

            case OPENED_BY_PROGRAM:
                return "OP";

            case OPENED_MANUALLY:
                return "OM";

            case COMM_ERROR:
                return "ERR";

            case NOT_CONNECTED:
                return "NC";

            case LOW_PRESSURE:
                return "LP";

            case WAIT_CONFLICT:
                return "WC";

            case LOW_FLOW:
                return "LF";

            case HIGH_FLOW:
                return "HF";

            // Any state without a case returns null, so its cell shows no code.
            default:
                return null;
        }

    }
}
