package com.evreto.commons.utils;

import com.evreto.server.core.PassFilter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An ordered JSON object under construction. toString() gives its JSON text. Values are stored
 * as given, so they read back with their own type.
 */
public class JsonBag extends LinkedHashMap<String, Object> {
	/**
	 * The filter the bag's content was saved through; it is not part of the JSON.
	 */
	private transient PassFilter filter;

	public JsonBag() {
	}

	public JsonBag(PassFilter filter) {
		this.filter = filter;
	}

	/**
	 * Sets a key, replacing any value it had, and returns the bag for chaining.
	 */
	public JsonBag append(String key, Object value) {
		put(key, value);
		return this;
	}

	/**
	 * Adds a value to the array held under the key, creating the array when the key is missing.
	 */
	@SuppressWarnings("unchecked")
	public JsonBag push(String key, Object value) {
		Object current = get(key);
		List<Object> list;
		if (current instanceof List) {
			list = (List<Object>) current;
		} else {
			list = new ArrayList<Object>();
			if (current instanceof Collection) list.addAll((Collection<Object>) current);
			put(key, list);
		}
		list.add(value);
		return this;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
