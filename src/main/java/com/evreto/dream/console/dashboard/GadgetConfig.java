/*
 * Serializable settings of one gadget: its type, size and a string map of parameters. Typed
 * getters fall back to the supplied default when a key is missing or its value does not parse. put
 * stores an int array as comma-separated text, which getInts reads back.
 */
package com.evreto.dream.console.dashboard;

import com.google.common.collect.Maps;
import com.evreto.dream.console.GadgetType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GadgetConfig implements Serializable {

	private GadgetType type;
	private int width, heigth;
	/**
	 * setParams can replace this map as a whole; GadgetHolder exposes this map as the gadget's
	 * settings.
	 */
	private Map<String, String> params = Maps.newHashMap();

	public GadgetConfig() {
	}

	public GadgetConfig(GadgetType type) {
		this.type = type;
	}

	public GadgetType getType() {
		return type;
	}

	public void setType(GadgetType type) {
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	// GET methods

	public String getString(String key, String def) {
		if (!params.containsKey(key))
			return def;
		return params.get(key);
	}

	public boolean getBoolean(String key, boolean def) {
		// Boolean.parseBoolean does not throw; any value other than "true", ignoring case, gives
		// false.
		if (!params.containsKey(key))
			return def;
		try {
			return Boolean.parseBoolean(params.get(key));
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * For example, "12" gives 12, while "abc" or a null value gives def.
	 */
	public int getInt(String key, int def) {
		if (!params.containsKey(key))
			return def;
		try {
			return Integer.parseInt(params.get(key));
		} catch (Exception e) {
			return def;
		}
	}

	public double getDouble(String key, double def) {
		if (!params.containsKey(key))
			return def;
		try {
			return Double.parseDouble(params.get(key));
		} catch (Exception e) {
			return def;
		}
	}

	public int[] getInts(String key) {
		// A missing key or any non-integer element gives null rather than a partial array. "1,2,3"
		// gives {1,2,3}, but "1, 2" fails on " 2".
		try {
			return Arrays.stream(params.get(key).split(",")).mapToInt(Integer::parseInt).toArray();
		} catch (Exception e) {
			return null;
		}
	}



	// PUT methods

	public void put(String key, int[] arr) {

		// {1,2,3} is written as "1,2,3", the format getInts parses.
		params.put(key, StringUtils.join(Arrays.stream(arr).boxed().toArray(), ","));
	}


}
