package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;

/**
 * Shows a water source index (a line's default water source) as the water source of the current
 * target; 0, no water source, shows as "-". Text is parsed back by looking the name up.
 */
public class WaterSourceConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("WSConverter");

    private static final String NONE = "-";

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        if (!(o instanceof Number))
            return o == null ? "" : o.toString();
        int index = ((Number) o).intValue();
        if (index == 0)
            return NONE;
        DeviceImage image = Context.getImage();
        if (image != null) {
            for (ID id : image.getObjectIDs(ObjectType.WATERSOURCE)) {
                if (id.getIddIndex() == index)
                    return Helper.id2dispay(id, true);
            }
        }
        // A water source missing from the image still shows its number.
        return Integer.toString(index);
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        if (string == null || string.trim().isEmpty() || NONE.equals(string.trim()))
            return 0;
        DeviceImage image = Context.getImage();
        if (image != null) {
            for (ID id : image.getObjectIDs(ObjectType.WATERSOURCE)) {
                if (string.equals(Helper.id2dispay(id, true)))
                    return id.getIddIndex();
            }
        }
        try {
            return Integer.parseInt(string.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean supportFromString(String string, ConverterContext converterContext) {
        return true;
    }
}
