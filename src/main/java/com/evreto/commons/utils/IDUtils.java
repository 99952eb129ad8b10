/*
 * Converts IDs to and from their text, integer and list forms, and reads "type.site.moniker"
 * data-source strings. Parsers split on ':' for number pairs and triples, ',' for lists and '/'
 * for alternatives, then build an ID from a device ID plus those numbers. Several of them catch
 * every exception and return null, 0 or a partial list instead of throwing. Formatters write the
 * "device:container:index" triples that fromString reads back, and most collection helpers skip
 * null entries.
 */
package com.evreto.commons.utils;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.server.core.Device;
import com.evreto.server.core.data.Observation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IDUtils {

    /**
     * Null elements are skipped, but a null collection throws NullPointerException from the
     * for-each loop.
     */
    public static List<String> toStringList(Collection<ID> ids) {
        List<String> ret = new ArrayList<>();
        for (ID id : ids) {
            if (id != null) {
                ret.add(id.getUid());
            }
        }
        return ret;
    }

    /**
     * Maps a 1-based index to a letter by stepping up from 'A' index-1 times, so 1 gives "A" and 3
     * gives "C". Zero or negative gives "". Past 26 the char keeps counting beyond 'Z', so 27
     * gives "[".
     */
    public static String sourceIndex2String(int index) {
        if (index <= 0) return "";

        char sid = 'A';
        for (int i = 1; i < index; i++) sid++;

        return "" + sid;
    }

    /**
     * A null collection returns an empty list. Each element must have a device ID, whose index is
     * collected as the serial.
     */
    public static Collection<Integer> ids2serials(Collection<ID> dids) {
        List<Integer> list = Lists.newArrayList();
        if (dids == null) return list;
        for (ID id : dids) list.add(id.getDeviceID().getIddIndex());
        return list;
    }

    public static Collection<String> ids2strings(Collection<ID> ids) {
        List<String> list = Lists.newArrayList();
        for (ID id : ids) {
            if (id != null) {
                // Writes "container:index", the two-part form that makeID(ID, String) parses back.
                list.add(String.format("%d:%d", id.getIddContainer(), id.getIddIndex()));
            }
        }
        return list;
    }

    /**
     * A null device yields a null ID instead of throwing.
     */
    public static ID makeID(Device device, String string) {
        return device != null ? makeID(device.getId(), string) : null;
    }

    /**
     * Needs exactly two ':' parts, for example "3: 7" gives ID(deviceID, 3, 7). StringUtils.split
     * drops empty tokens, so "3::7" also parses. A null string makes split return null, and the
     * resulting exception is caught, so it returns null like any other bad input.
     */
    public static ID makeID(ID deviceID, String string) {
        try {
            String[] split = StringUtils.split(string, ":");
            if (split.length != 2) return null;

            int container   = Integer.parseInt(split[0].trim());
            int index       = Integer.parseInt(split[1].trim());
            return new ID(deviceID, container, index);

        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The device part is parsed by makeDeviceID from its last ':' token, then the object part by
     * makeID.
     */
    public static ID makeID(String deviceID, String string) {
        ID did = makeDeviceID(deviceID);
        return makeID(did, string);
    }

    public static ID makeID(Observation obs) {
        ID did  = makeDeviceID(obs.getDeviceID());
        String oid = obs.getObjectID();
        // Only the text before the first '/' is used, so "3:7/4:1" becomes "3:7". This differs
        // from makeIDs(ID, Collection), which keeps every part.
        if (oid.contains("/")) {
            String[] split = StringUtils.split(oid, "/");
            oid = split[0].trim();
        }
        return makeID(did, oid);
    }


    // Device id taken from the last ':'-separated token of the string
    public static ID makeDeviceID(String string) {
        // Null, empty or non-numeric input yields a device ID built from 0, because extractIndex
        // returns 0 on failure.
        return new ID(extractIndex(string));
    }


    public static ID makeDeviceID(int type, int serial) {
        // type is used as a DeviceType ordinal, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return new ID(DeviceType.values()[type], serial);
    }

    public static ID makeObjectID(int dt, int serial, int otype, int index) {
        return new ID(makeDeviceID(dt, serial), otype, index);
    }

    /**
     * "a:b:12" and "12" both give 12. For null input, split returns null; for empty input, index
     * -1 is out of range; a non-numeric token fails to parse. Each of these is caught and returns
     * 0.
     */
    public static int extractIndex(String string) {
        try {
            String[] split = StringUtils.split(string, ":");
            return Integer.parseInt(split[split.length - 1].trim());
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Malformed tokens still add an entry, since makeID returns null, so nulls can appear in the
     * result. A null string gives a null array, and the loop's exception is caught, returning an
     * empty list.
     */
    public static List<ID> makeIDs(ID deviceID, String string) {
        List<ID> ret = Lists.newArrayList();
        try {
            String[] arr = StringUtils.split(string, ",");
            for (String token : arr) {
                ret.add(makeID(deviceID, token.trim()));
            }
        }
        catch (Exception e) {
        }
        return ret;
    }

    public static List<ID> makeIDs(ID deviceID, Collection<String> ids) {
        List<ID> ret = Lists.newArrayList();
        try {
            for (String token : ids) {

                // Each '/' part becomes its own ID, so "1:2/1:3" adds two entries. If any token
                // throws, for example a null token, the IDs built before it are kept and the rest
                // are skipped.
                if (token.contains("/")) {
                    String[] split = StringUtils.split(token, "/");
                    for(String s : split) ret.add(makeID(deviceID, s.trim()));
                }
                else {
                    ret.add(makeID(deviceID, token));
                }
            }
        }
        catch (Exception e) {
        }
        return ret;
    }


    /**
     * The buffer's emptiness decides whether a separator is needed. Indexes 4, null and 9 give "4,
     * 9".
     */
    public static String ids2indexesCsv(Collection<ID> ids) {
        StringBuffer buf = new StringBuffer();
        for (ID id : ids) {
            if (id == null) continue;
            if (!buf.toString().isEmpty()) buf.append(", ");
            buf.append(id.getIddIndex());
        }

        return buf.toString();
    }

    public static String toString(ID id) {
        if (id == null) return "";

        // A DEVICE ID with index 12 is written as "12:1:12", repeating its index with 1 in the
        // middle field. The other types use the device's index, then the container, then the index
        // or sid.
        switch (id.getType()) {
            case DEVICE:
                return String.format("%d:%d:%d", id.getIddIndex(), 1, id.getIddIndex());
            // These types write their string sid as the third field in place of a numeric index.
            case CROP:
            case PLOT:
            case FERTRECIPE:
                return String.format("%d:%d:%s", id.getDeviceID().getIddIndex(), id.getIddContainer(), id.getSid());
            default:
                return String.format("%d:%d:%d", id.getDeviceID().getIddIndex(), id.getIddContainer(), id.getIddIndex());
        }

    }

    /**
     * Joins with "," and no spaces, matching the separator fromStrings splits on. The first flag,
     * not the buffer length, controls separators, so skipped nulls never leave stray commas.
     */
    public static String toString(Collection<ID> ids) {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        for (ID id : ids) {
            if (id == null) continue;
            if (!first) buf.append(",");
            buf.append(toString(id));
            first = false;
        }

        return buf.toString();
    }

    /**
     * Writes one device serial per non-null element, so IDs that share a device repeat its serial.
     */
    public static String toSerials(Collection<ID> ids) {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        for (ID id: ids) {
            if (id == null) continue;
            if (!first) buf.append(",");
            buf.append(Integer.toString(id.getDeviceID().getIddIndex()));
            first = false;
        }

        return buf.toString();
    }

    public static List<Integer> toSerialsArray(Collection<ID> ids) {
        List<Integer> list = Lists.newArrayList();
        for (ID id : ids) {
            if (id == null) continue;
            list.add(id.getDeviceID().getIddIndex());
        }

        return list;
    }

    // p:c:i format string
    public static ID fromString(String string) {
        // Accepts three forms. "12" gives device 12. "1:12" gives device 12, and any other first
        // field returns null. "12:5:7" gives ID(device 12, 5, 7). Any other part count returns
        // null. String.split keeps empty fields, so "12::7" has three parts and fails on the empty
        // middle.
        if (string == null || string.isEmpty()) return null;

        String[] split = string.split(":");

        try {
            if (split.length == 1) {
                return new ID(Integer.parseInt(split[0]));
            }
            else if (split.length == 2) {
                if (Integer.parseInt(split[0]) == 1) {
                    return new ID(Integer.parseInt(split[1]));
                }
                else {
                    return null;
                }
            }
            else if (split.length != 3) {
                return null;
            }

            ID did  = new ID(Integer.parseInt(split[0]));
            int type = Integer.parseInt(split[1]);
            // these types carry a string sid instead of a numeric index
            if (type == 1000 || type == 1001 || type == 1003)
            {
                // The numeric index is the sid's hashCode, and the sid is also stored so toString
                // can write the text back.
                ID id = new ID(did, type, split[2].hashCode());
                id.setSid(split[2]);
                return id;
            }
            else {
                return new ID(did, type, Integer.parseInt(split[2]));
            }
        }
        catch (Exception e) {
            return null;
        }

    }

    /**
     * A null string gives an empty list. Tokens that fromString cannot parse are dropped, unlike
     * makeIDs, which keeps nulls.
     */
    public static List<ID> fromStrings(String string) {
        List<ID> list = Lists.newArrayList();
        if (string == null) return list;

        String[] arr = StringUtils.split(string, ",");
        for (String token : arr) {
            ID id = fromString(token.trim());
            if (id != null) list.add(id);
        }
        return list;
    }

	/**
	 * Requires exactly two dots and takes the middle segment: "farm.north.temp" gives "north". Its
	 * hashCode becomes the index under container 1002. A null ds has zero matches and returns
	 * null.
	 */
	public static ID makeObjectSiteID(ID did, String ds) {
		if (StringUtils.countMatches(ds, ".") != 2) return null;

		String sid = ds.substring(ds.indexOf(".") + 1, ds.lastIndexOf("."));

		return new ID(did, 1002, sid.hashCode());
	}

    public static SiteType getObjectSiteType(String ds) {
        // Anything without exactly two dots counts as USER, which isDataSourceValid rejects.
        if (StringUtils.countMatches(ds, ".") != 2) return SiteType.USER;

        return SiteType.fromString(StringUtils.substringBefore(ds, "."));
    }

    public static String getObjectSiteID(String ds) {
        try {
            // A null ds has zero dot matches, so it returns "" before substring is reached.
            if (StringUtils.countMatches(ds, ".") != 2) return "";
            return ds.substring(ds.indexOf(".") + 1, ds.lastIndexOf("."));
        }
        catch (Exception e) {
            return "";
        }
    }

    public static String getDataSourceMoniker(String ds) {
        if (StringUtils.countMatches(ds, ".") != 2) return "";

        // "farm.north.temp" gives "temp".
        return StringUtils.substringAfterLast(ds, ".");
    }

    public static boolean isDataSourceValid(String ds) {
        // All three checks must pass. For example, "farm..temp" fails because its site segment is
        // empty.
        return getObjectSiteType(ds) != SiteType.USER && !getObjectSiteID(ds).isEmpty() && !getDataSourceMoniker(ds).isEmpty();
    }

    /**
     * The device type is kept and the serial replaced. A DEVICE-type ID becomes just the new
     * device ID. Any other ID is rebuilt under it with the same container and index.
     */
    public static ID replaceSerial(ID id, int newSerial) {
        ID did = new ID(id.getDeviceType(), newSerial);
        return id.isTypeOf(ObjectType.DEVICE) ? did :
                new ID(did, id.getIddContainer(), id.getIddIndex());
    }
}
