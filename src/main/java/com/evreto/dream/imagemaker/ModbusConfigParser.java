package com.evreto.dream.imagemaker;

import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.ModbusDataConversionType;
import com.evreto.dream.imagemaker.models.CardModel;
import com.evreto.dream.imagemaker.models.IOModel;
import com.evreto.dream.imagemaker.models.ModbusDeviceModel;
import com.evreto.dream.imagemaker.models.ModbusModel;
import com.evreto.dream.imagemaker.models.PluginModel;
import com.evreto.dream.imagemaker.models.SensorModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * Parses modbus configuration files
 * 
 */
public class ModbusConfigParser
{
    /** The logger for this class */
    private Logger log = Logger.getLogger(getClass());

    /** Object model */
    private ModbusModel model;

    /** Line pattern: key.key = value */
    private static final Pattern LINE_PATTERN = Pattern.compile("^([^=]+)=(.*?);?$");

    /** Object pattern: object type letters followed by object index */
    private static final Pattern OBJECT_PATTERN = Pattern.compile("([a-zA-Z]+)(\\d+)");

    /** Object path pattern */
    private static final Pattern PATH_PATTERN = Pattern.compile("mbu:(\\d+)");

    /**
     * Parse modbus config file related to specified card
     * 
     * @param card
     *            card being edited
     */
    public ModbusConfigParser(CardModel card)
    {
        model = new ModbusModel(card);
    }

    /**
     * Parse modbus config file related to specified plugin
     * 
     * @param plug
     *            plugin being edited
     */
    public ModbusConfigParser(PluginModel plug)
    {
        model = new ModbusModel(plug);
    }

    /**
     * Parses modbus config file line by line
     * 
     * @param file
     *            file to parse
     * 
     * @throws Exception
     */
    public void parse(File file) throws Exception
    {
        // The reader is built on this stream, so closing the reader in the finally block also
        // closes the file.
        InputStream is = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try
        {
            // Lines are applied in file order as they are read. A line that throws stops the loop,
            // and everything applied before it stays in the model.
            while ((line = reader.readLine()) != null)
            {
                parseLine(line);
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            // Only the message is rethrown, and the stack trace goes only to the log.
            throw new Exception(e.getMessage());
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Parses single line <br>
     * <br>
     * In general this is key = value
     * 
     * @param line
     *            line to parse
     */
    private void parseLine(String line) throws Exception
    {
        // Step 0. Check if line is comment and skip it
        line = line.trim();
        // Lines are trimmed first, so indented comments and whitespace-only lines are skipped too.
        if (line.isEmpty() || line.startsWith("#"))
        {
            return;
        }

        // Step 1. Get key and value
        Matcher lm = LINE_PATTERN.matcher(line);
        // Lines without "=", or with nothing before it, are silently ignored.
        if (!lm.find())
        {
            return;
        }

        String key = lm.group(1).trim();
        // The lazy group plus optional ";" drops one trailing semicolon. For example, "x1.min =
        // 0.5;" gives key "x1.min" and value "0.5".
        String value = lm.group(2).trim();

        // Step 2. Parse object definition
        String[] parts = key.split("\\.");
        // A key made only of dots, such as ".", splits to an empty array. An empty key splits to a
        // single empty part.
        if (parts.length == 0)
        {
            return;
        }

        String object = parts[0];
        // Only the first two dot-separated parts are used, and further segments are ignored.
        String field = parts.length > 1 ? parts[1] : "";

        if (field.isEmpty()) // this is header or signature
        {
            // A key without a field can only set the header or the signature. Other such keys fall
            // into the default branch.
            ModbusConfigKey mckey = ModbusConfigKey.fromString(object.toLowerCase());
            applyObjectLine(mckey, value);
            return;
        }

        // Step 3. Get object type and object index
        String type;
        int index = 0;
        // Objects come in two forms, "<type>:<index>" and letters directly followed by digits.
        if (object.contains(":"))
        {
            String[] p = object.split(":");
            type = p[0];
            // An index that cannot be parsed becomes 0 and is rejected below.
            index = parseInt(p[1]);
        }
        else
        {
            // find() takes the first letters-then-digits run anywhere in the text. For example,
            // "ab12cd" gives type "ab" and index 12.
            Matcher om = OBJECT_PATTERN.matcher(object);
            if (!om.find())
            {
                throw new Exception(String.format("Wrong object format at [%s]", key));
            }

            type = om.group(1);
            index = parseInt(om.group(2));
        }

        // Indexes are 1-based. Here 0 also means the number was not parsable or did not fit in an
        // int.
        if (index <= 0)
        {
            throw new Exception(String.format("Wrong object index at [%s]", key));
        }

        // Step 4. Parse line according to object's rules
        ObjectType otype = ObjectType.fromModbusString(type.toLowerCase());
        ModbusConfigKey mckey = ModbusConfigKey.fromString(field.toLowerCase());
        applyObjectLine(otype, index, mckey, value);
    }

    /**
     * Applies parsed single line
     * 
     * @param mckey
     *            parsed key
     * @param value
     *            its value
     */
    private void applyObjectLine(ModbusConfigKey mckey, String value) throws Exception
    {
        switch (mckey)
        {
            case HEADER:
                model.setHeader(value);
            break;

            case SIGNATURE:
                model.setSignature(value);
            break;

            default:
            break;
        }
    }

    /**
     * Applies parsed single line
     * 
     * @param otype
     *            parsed object type
     * @param index
     *            parsed index of object
     * @param mckey
     *            parsed key of object
     * @param value
     *            parsed value of key
     */
    private void applyObjectLine(ObjectType otype, int index, ModbusConfigKey mckey, String value) throws Exception
    {
        // Object types not listed here, and fields not listed under a type, are ignored without
        // error.
        switch (otype)
        {
            case MODBUSDEV:
                ModbusDeviceModel mbu = model.getOrCreateMbu(index);
                switch (mckey)
                {
                    case DEVICE:
                        mbu.setName(value);
                    break;

                    case CMNT:
                        mbu.setDesc(value);
                    break;

                    default:
                    break;
                }
            break;

            case SATELLITE:
            case CONTACT:
            case AVALUE:
                IOModel io = model.getOrCreateIo(otype, index);
                switch (mckey)
                {
                    case CMNT:
                        io.setName(value);
                    break;

                    case PATH:
                        // The value must contain "mbu:<n>" with n > 0. For example, "a/mbu:4/b"
                        // gives 4.
                        int address = extractMbuFromPath(value);
                        if (address <= 0)
                        {
                            throw new Exception(String.format("Wrong MBU address at [%s]", value));
                        }
                        model.setMbuToIo(io, address);
                    break;

                    case SIZE:
                        // Unparsable numbers are stored as 0 for SIZE, CTYPE and UNITS, before any
                        // conversion.
                        io.setValueSize(parseInt(value));
                    break;

                    case CTYPE:
                        io.setConversionType(ModbusDataConversionType.fromIDD(parseInt(value)));
                    break;

                    case UNITS:
                        // Analog-value units use the analog-value table. Sensors use the sensor
                        // table below, so the same number can mean different units.
                        io.setUnits(Units.fromAnalogValueUnitsIDD(parseInt(value)));
                    break;

                    case MIN:
                        // An unparsable MIN or MAX is stored as 0.0 rather than rejected.
                        io.setMin(parseFloat(value));
                    break;

                    case MAX:
                        io.setMax(parseFloat(value));
                    break;

                    default:
                    break;
                }
            break;

            case SENSOR:
                SensorModel sensor = model.getOrCreateSensor(index);
                // Sensor fields are written to the sensor's wiring IO model, not to the sensor
                // itself.
                io = sensor.getWiring();
                switch (mckey)
                {
                    case CMNT:
                        io.setName(value);
                    break;

                    case PATH:
                        int address = extractMbuFromPath(value);
                        if (address <= 0)
                        {
                            throw new Exception(String.format("Wrong MBU address at [%s]", value));
                        }
                        model.setMbuToIo(io, address);
                    break;

                    case SIZE:
                        io.setValueSize(parseInt(value));
                    break;

                    case CTYPE:
                        io.setConversionType(ModbusDataConversionType.fromIDD(parseInt(value)));
                    break;

                    case UNITS:
                        io.setUnits(Units.fromSensorUnitsIDD(parseInt(value)));
                    break;

                    case MIN:
                        io.setMin(parseFloat(value));
                    break;

                    case MAX:
                        io.setMax(parseFloat(value));
                    break;

                    default:
                    break;
                }
            break;

            default:
            break;
        }
    }

    /**
     * Extracts mbu index from path string
     * 
     * @param path
     *            path to slave
     * 
     * @return mbu index
     */
    private static int extractMbuFromPath(String path)
    {
        if (path == null)
        {
            return 0;
        }

        Matcher m = PATH_PATTERN.matcher(path);
        // When no "mbu:<digits>" is found, 0 is returned, and callers reject it as an address.
        return m.find() ? parseInt(m.group(1)) : 0;
    }

    /**
     * Parses string to int. 0 if value cannot be parsed
     * 
     * @param s
     *            string to parse
     * 
     * @return parsed value
     */
    private static int parseInt(String s)
    {
        try
        {
            // Null, empty, non-numeric and out-of-range text all give 0. For example, "3000000000"
            // gives 0.
            return Integer.parseInt(s);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Parses string to float. 0 if value cannot be parsed
     * 
     * @param s
     *            string to parse
     * 
     * @return parsed value
     */
    private static float parseFloat(String s)
    {
        try
        {
            // Float.parseFloat trims whitespace and accepts "NaN" and "Infinity". Anything
            // unparsable gives 0.
            return Float.parseFloat(s);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * @return the model
     */
    public ModbusModel getModel()
    {
        return model;
    }
}
