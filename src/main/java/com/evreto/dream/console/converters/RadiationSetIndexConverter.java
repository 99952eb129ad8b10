package com.evreto.dream.console.converters;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;

/**
 * Display-only converter of a radiation set index (as a program holds it) to the set's name in
 * the current target; 0, no set, shows as "-". It registers itself for Integer values under
 * CONTEXT when the class is first used, so CONTEXT always finds it.
 */
public class RadiationSetIndexConverter implements ObjectConverter {
    public static final ConverterContext CONTEXT = new ConverterContext("RadiationSetIndex");

    static {
        ObjectConverterManager.registerConverter(Integer.class, new RadiationSetIndexConverter(), CONTEXT);
    }

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        if (!(o instanceof Number))
            return o == null ? "" : o.toString();
        int index = ((Number) o).intValue();
        if (index == 0)
            return "-";
        DeviceImage image = Context.getImage();
        if (image != null) {
            for (ID id : image.getObjectIDs(ObjectType.RADIATIONSET)) {
                if (id.getIddIndex() == index)
                    return Helper.id2dispay(id, true);
            }
        }
        return Integer.toString(index);
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public Object fromString(String string, ConverterContext converterContext) {
        return null;
    }

    @Override
    public boolean supportFromString(String string, ConverterContext converterContext) {
        return false;
    }
}
