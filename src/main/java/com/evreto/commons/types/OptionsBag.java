package com.evreto.commons.types;

import com.evreto.commons.utils.IDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Named report and delivery options, kept as strings so the bag crosses to the server and into
 * storage as is. Lists are stored comma-separated; IDs in the IDUtils "serial:container:index"
 * form.
 */
public class OptionsBag extends HashMap<String, String>
{
	public enum Key
	{
		ids, objectType, rate, npk, totals, perArea, waterTime, waterVolume, planned, reasons,
		cycleDetails, severity, facility, context, subcontext, dataFormat, users, subject, url
	}

	public String getString(Key key, String defaultValue)
	{
		String value = get(key.name());
		return value != null ? value : defaultValue;
	}

	public void setString(Key key, String value)
	{
		put(key.name(), value);
	}

	/**
	 * Enums are stored by name, anything else by toString().
	 */
	public void setObject(Key key, Object value)
	{
		put(key.name(), value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
	}

	/**
	 * A missing key reads as false.
	 */
	public boolean getBoolean(Key key)
	{
		return Boolean.parseBoolean(get(key.name()));
	}

	public void setBoolean(Key key, boolean value)
	{
		put(key.name(), Boolean.toString(value));
	}

	/**
	 * A missing key gives an empty list.
	 */
	public List<String> getStrings(Key key)
	{
		List<String> list = new ArrayList<String>();
		for (String s : StringUtils.split(getString(key, ""), ",")) list.add(s.trim());
		return list;
	}

	public void setStrings(Key key, Collection<String> values)
	{
		put(key.name(), StringUtils.join(values, ","));
	}

	public List<ID> getIDs(Key key)
	{
		return IDUtils.fromStrings(get(key.name()));
	}

	public void setIds(Key key, Collection<ID> ids)
	{
		put(key.name(), IDUtils.toString(ids));
	}

	public String remove(Key key)
	{
		return remove(key.name());
	}
}
