package com.evreto.commons.idd;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fields of one image object, by field index in ascending order.
 */
public class Fields extends TreeMap<Integer, ImageField> {

	public Fields() {
	}

	public Fields(Collection<ImageField> fields) {
		for (ImageField field : fields)
			put(field.getIndex(), field);
	}

	/** @return the field of this index, or null when the object has none */
	public ImageField getField(int index) {
		return get(index);
	}

	public void addField(ImageField field) {
		put(field.getIndex(), field);
	}

	public Map<Integer, ImageField> getFields() {
		return this;
	}
}
