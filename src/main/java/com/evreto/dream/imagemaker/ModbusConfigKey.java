package com.evreto.dream.imagemaker;

/**
 * Formal keys names of modbus config file
 * 
 */
public enum ModbusConfigKey
{
    /** Unknown key */
    UNKNOWN,

    /** Modbus header */
    HEADER,

    /** Modbus signature */
    SIGNATURE,

    /** Modbus device name */
    DEVICE,

    /** Object comment */
    CMNT,

    /** Object path to slave */
    PATH,

    /** Object value size */
    SIZE,

    /** Object modbus conversion type */
    CTYPE,

    /** Object units */
    UNITS,

    /** Object min */
    MIN,

    /** Object max */
    MAX,

    /** Object hysteresis (for threshold events only) */
    HYST, ;

    /**
     * Parses modbus config key from its string representation
     * 
     * @param type
     *            string representation of modbus config key
     * 
     * @return modbus config key
     */
    public static ModbusConfigKey fromString(String type)
    {
        // Null or empty text yields UNKNOWN instead of throwing, so callers can always switch on
        // the result.
        if (type == null || type.isEmpty())
        {
            return UNKNOWN;
        }

        // Matching ignores case, so lowercasing the text before calling does not change the
        // result.
        if ("header".equalsIgnoreCase(type))
        {
            return HEADER;
        }

        if ("sign".equalsIgnoreCase(type))
        {
            return SIGNATURE;
        }

        if ("device".equalsIgnoreCase(type))
        {
            return DEVICE;
        }

        if ("cmnt".equalsIgnoreCase(type))
        {
            return CMNT;
        }

        if ("path".equalsIgnoreCase(type))
        {
            return PATH;
        }

        if ("size".equalsIgnoreCase(type))
        {
            return SIZE;
        }

        if ("ctype".equalsIgnoreCase(type))
        {
            return CTYPE;
        }

        // Two spellings map to UNITS: "units" and "unitid", in any letter case.
        if ("unitS".equalsIgnoreCase(type) || "unitID".equalsIgnoreCase(type))
        {
            return UNITS;
        }

        if ("min".equalsIgnoreCase(type))
        {
            return MIN;
        }

        if ("max".equalsIgnoreCase(type))
        {
            return MAX;
        }

        // Any other text yields UNKNOWN, which the parser's switches drop through their default
        // branches.
        return ModbusConfigKey.UNKNOWN;
    }
}
