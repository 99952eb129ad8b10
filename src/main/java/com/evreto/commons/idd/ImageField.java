package com.evreto.commons.idd;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * One numbered field of an image object: the object's container and index, the field's index
 * (its property number) and its values. The type is Long, Float, Boolean or String; a field of
 * length above 1 holds an array. A Long field with a resolution above 1 holds a scaled number:
 * the user value is the raw value divided by the resolution, so raw 125 at resolution 10 is 12.5.
 * The signature "container:objectIndex.index" names the field within its device, and
 * "signature:position" one of its values (IDD's "1:0.249:0" is the device's serial number). A
 * field nested in another object (a program's sequence line) has a parent, and its signature
 * starts with the parent's: "32:5.33:2.107".
 */
public class ImageField implements Serializable, Cloneable {

	private int parentContainer;
	private int parentIndex;
	private int container;
	private int objectIndex;
	private int index;
	private Class<?> type;
	private int resolution = 1;
	private boolean editable = true;
	private Object[] values;

	public ImageField(int container, int objectIndex, int index, Class<?> type, int length, int resolution, boolean editable) {
		this.container = container;
		this.objectIndex = objectIndex;
		this.index = index;
		this.type = type;
		this.resolution = resolution < 1 ? 1 : resolution;
		this.editable = editable;
		this.values = new Object[length < 1 ? 1 : length];
		for (int i = 0; i < values.length; i++)
			values[i] = convert(null);
	}

	public int getContainer() { return container; }
	public int getObjectIndex() { return objectIndex; }
	public int getIndex() { return index; }
	public Class<?> getType() { return type; }
	public int getLength() { return values.length; }
	public int getResolution() { return resolution; }
	public boolean isEditable() { return editable; }

	/** Nests the field in the object of the given container and index. */
	public void setParent(int container, int index) {
		this.parentContainer = container;
		this.parentIndex = index;
	}

	/** @return the container of the object the field is nested in, 0 for none */
	public int getParentContainer() { return parentContainer; }
	public int getParentIndex() { return parentIndex; }

	/** Moves the field to another object index of the same container (the object was renumbered). */
	public void setObjectIndex(int objectIndex) { this.objectIndex = objectIndex; }

	public String getSignature() {
		String own = String.format("%d:%d.%d", container, objectIndex, index);
		return parentContainer == 0 ? own : String.format("%d:%d.%s", parentContainer, parentIndex, own);
	}

	public Object getValue() { return values[0]; }

	public Object getValueAt(int i) { return values[i]; }

	public void setValue(Object value) { values[0] = convert(value); }

	public void setValueAt(int i, Object value) { values[i] = convert(value); }

	/** Sets the values from the start; a shorter list leaves the remaining values unchanged. */
	public void setValues(List<?> list) {
		for (int i = 0; i < values.length && i < list.size(); i++)
			values[i] = convert(list.get(i));
	}

	public void setStringValue(String value) { setValue(value); }

	public int getIntValue() { return getIntValueAt(0); }

	public int getIntValueAt(int i) { return (int) toLong(values[i]); }

	public long getLongValue() { return toLong(values[0]); }

	/** @return the user value: a Long field scaled by its resolution */
	public float getFloatValue() {
		Object v = values[0];
		if (v instanceof Float) return (Float) v;
		return (float) toLong(v) / resolution;
	}

	/** Sets the user value; a Long field keeps it scaled by its resolution and rounded. */
	public void setFloatValue(float value) {
		if (Long.class.equals(type)) values[0] = Math.round((double) value * resolution);
		else setValue(value);
	}

	/** @return the value at i as users see it: a scaled Long field gives a Float */
	public Object getUserValueAt(int i) {
		Object v = values[i];
		if (Long.class.equals(type) && resolution > 1) return (float) toLong(v) / resolution;
		return v;
	}

	/** Sets the first value from text as users enter it (scaled numbers in user units). */
	public void setUserValue(String value) {
		setUserValueAt(0, value);
	}

	public void setUserValueAt(int i, String value) {
		if (Long.class.equals(type) && resolution > 1)
			values[i] = Math.round(Double.parseDouble(value.trim()) * resolution);
		else
			values[i] = convert(value);
	}

	/** @return true when some value is set and is not zero, false or empty */
	public boolean hasValue() {
		for (Object v : values) {
			if (v == null) continue;
			if (v instanceof Number && ((Number) v).doubleValue() == 0) continue;
			if (v instanceof Boolean && !((Boolean) v)) continue;
			if (v instanceof String && ((String) v).isEmpty()) continue;
			return true;
		}
		return false;
	}

	/** @return the field as "signature:0=value" or "signature:0-n=v1,v2,...", e.g. "4:1.111:0=Line 1" */
	public String toIddFormat() {
		StringBuilder sb = new StringBuilder(getSignature()).append(":0");
		if (values.length > 1) sb.append('-').append(values.length - 1);
		sb.append('=');
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(values[i]);
		}
		return sb.toString();
	}

	@Override
	public ImageField clone() {
		try {
			ImageField f = (ImageField) super.clone();
			f.values = values.clone();
			return f;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageField)) return false;
		ImageField f = (ImageField) o;
		return getSignature().equals(f.getSignature());
	}

	@Override
	public int hashCode() {
		return getSignature().hashCode();
	}

	@Override
	public String toString() {
		return values.length == 1 ? getSignature() + "=" + values[0] : getSignature() + "=" + Arrays.toString(values);
	}

	private Object convert(Object value) {
		if (String.class.equals(type))
			return value == null ? "" : value.toString();
		if (Boolean.class.equals(type)) {
			if (value instanceof Boolean) return value;
			if (value instanceof Number) return ((Number) value).longValue() != 0;
			return value != null && (value.toString().trim().equals("1") || Boolean.parseBoolean(value.toString().trim()));
		}
		if (Float.class.equals(type)) {
			if (value instanceof Number) return ((Number) value).floatValue();
			return value == null || value.toString().trim().isEmpty() ? 0f : Float.parseFloat(value.toString().trim());
		}
		// Long
		if (value instanceof Number) return ((Number) value).longValue();
		if (value instanceof Boolean) return ((Boolean) value) ? 1L : 0L;
		if (value == null || value.toString().trim().isEmpty()) return 0L;
		String s = value.toString().trim();
		return s.contains(".") ? (long) Double.parseDouble(s) : Long.parseLong(s);
	}

	private static long toLong(Object v) {
		if (v instanceof Number) return ((Number) v).longValue();
		if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
		if (v == null || v.toString().trim().isEmpty()) return 0;
		String s = v.toString().trim();
		return s.contains(".") ? (long) Double.parseDouble(s) : Long.parseLong(s);
	}
}
