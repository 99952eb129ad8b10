package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Base of every object of a controller's image. The object is known by its ID (container and
 * index) and holds its numbered fields; subclasses read and write their properties through them.
 * The position is zero-based while the IDD index is one-based.
 */
public abstract class DeviceObject implements Serializable, Comparable<DeviceObject> {

	/** The state of an object that keeps no state of its own: connected, enabled and closed. */
	private static final GenericState STATELESS = new GenericState() {
		public boolean isConnected() { return true; }
		public boolean isEnabled() { return true; }
		public boolean isError() { return false; }
		public boolean isOpened() { return false; }
		public boolean canOpen() { return false; }
		public boolean canClose() { return false; }
		public String toString() { return "NONE"; }
	};

	protected ID id;
	protected Fields fields = new Fields();
	protected Device device;

	public DeviceObject(ID id) {
		this.id = id;
	}

	public ID getId() { return id; }

	public ID getDeviceID() { return id.getDeviceID(); }

	public Device getDevice() { return device; }

	public void setDevice(Device device) { this.device = device; }

	public boolean isTypeOf(ObjectType type) { return id.isTypeOf(type); }

	/** @return true for the sites that group other objects (fertilization, filtration, sensors, drainage) */
	public boolean isSite() {
		switch (id.getType()) {
		case FERTSITE: case FILTERSITE: case SENSORSITE: case DRAINAGESITE: return true;
		default: return false;
		}
	}

	public boolean isOnline() { return device != null && device.isOnline(); }

	// fields
	// ----------------------------------------------------------------------------------------------

	public Fields getFields() { return fields; }

	/**
	 * Takes the fields of the object's own container. Fields of other containers nested in this
	 * object (a program's sequence lines) are left to subclasses that keep them.
	 */
	public void setFields(Collection<ImageField> fields) {
		this.fields = new Fields();
		for (ImageField field : fields)
			if (field.getContainer() == id.getIddContainer()) this.fields.addField(field);
	}

	/**
	 * @return every field the object keeps in the image: its own and nested ones. Subclasses that
	 * keep nested fields add them here, so that the image saves them.
	 */
	public Collection<ImageField> getImageFields() { return fields.values(); }

	public ImageField getField(int index) { return fields.getField(index); }

	/** @return the field's value as an int, 0 when the object has no such field */
	public int getIntValue(int index) {
		ImageField field = fields.getField(index);
		return field == null ? 0 : field.getIntValue();
	}

	/** @return the field's value as a long, 0 when the object has no such field */
	public long getLongValue(int index) {
		ImageField field = fields.getField(index);
		return field == null ? 0 : field.getLongValue();
	}

	/** @return the field's user (scaled) value, 0 when the object has no such field */
	public float getFloatValue(int index) {
		ImageField field = fields.getField(index);
		return field == null ? 0 : field.getFloatValue();
	}

	/** @return the field's value as text, null when the object has no such field */
	public String getStringValue(int index) {
		ImageField field = fields.getField(index);
		return field == null ? null : String.valueOf(field.getValue());
	}

	/**
	 * Writes a value and notifies listeners. A Float value is a user value, stored scaled.
	 * @return false when the object has no such field
	 */
	public boolean setFieldValue(int index, Object value) {
		ImageField field = fields.getField(index);
		if (field == null) return false;
		if (value instanceof Float || value instanceof Double) field.setFloatValue(((Number) value).floatValue());
		else field.setValue(value);
		FieldNotifier.notify(field);
		return true;
	}

	/** @return the user value at a position of a field, or the default when there is no such field */
	public Object getUserValueAt(int index, int pos, String defaultValue) {
		ImageField field = fields.getField(index);
		if (field == null || pos < 0 || pos >= field.getLength()) return defaultValue;
		return field.getUserValueAt(pos);
	}

	/**
	 * Sets a field's value at a position from text as users enter it.
	 * @return false when there is no such field or position
	 */
	public boolean setUserValueAt(int index, int pos, String value) {
		ImageField field = fields.getField(index);
		if (field == null || pos < 0 || pos >= field.getLength()) return false;
		field.setUserValueAt(pos, value);
		FieldNotifier.notify(field);
		return true;
	}

	/** @return true when the field of this index is a setting (editable), not a state */
	public boolean isSettings(int index) {
		ImageField field = fields.getField(index);
		return field != null && field.isEditable();
	}

	// naming and placement
	// ----------------------------------------------------------------------------------------------

	/** @return the field holding the name, or null for objects without one */
	public ImageField getNameField() { return null; }

	public String getName() {
		ImageField field = getNameField();
		return field == null ? id.getSid() : String.valueOf(field.getValue());
	}

	public void setName(String name) {
		ImageField field = getNameField();
		if (field == null) return;
		field.setValue(name);
		FieldNotifier.notify(field);
	}

	/** Gives the object its default name; objects without a name field keep none. */
	public void generateName() { }

	public String getDisplayString() { return getName(); }

	public int getPosition() { return id.getIddIndex() - 1; }

	public void setPosition(int position) { }

	/** @return the object's path in the image's json form, such as "lines[0]" */
	public String getPath(Object... context) {
		return String.format("%s[%d]", id.getType().name().toLowerCase(), getPosition());
	}

	/** @return the object holding this one (a site, a line), or null */
	public DeviceObject getLocation() { return null; }

	public Collection<ID> getAssociatedLines() { return Lists.newArrayList(); }

	public Collection<ID> getChildren(ObjectType match) { return Lists.newArrayList(); }

	public int getUserDefinedId() { return 0; }

	public void setUserDefinedId(int id) { }

	public boolean isValid() { return true; }

	// state
	// ----------------------------------------------------------------------------------------------

	public GenericState getGenericState() { return STATELESS; }

	/** Puts the state fields back to their not-connected values. */
	public void resetState() { }

	/**
	 * Applies a state update whose new value is already in the field, then lets the object react.
	 */
	public void handleStateUpdate(StateUpdateEvent update) throws DreamException {
		postProcessUpdate(update);
	}

	public void postProcessUpdate(StateUpdateEvent update) throws DreamException { }

	/** Removes this object from its device's image. */
	public void remove() {
		if (device != null) device.getImage().removeObject(id);
	}

	/**
	 * @return the json form of this object's persistent data; an object the filter rejects gives
	 * an empty bag
	 */
	public JsonBag save(PassFilter filter) {
		if (filter != null && !filter.auth(this)) return new JsonBag();
		return new JsonBag()
				.append("id", id.getUid())
				.append("name", getName())
				.append("path", getPath());
	}

	/**
	 * Writes the object's image fields, one a line, tab separated: signature, type (Long, Float,
	 * Boolean or String), length, resolution, editable (1 or 0), then each value. Backslashes,
	 * tabs and line breaks in values are escaped.
	 */
	public void save(OutputStream os) throws IOException {
		Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
		writeFields(w, getImageFields());
		w.flush();
	}

	protected static void writeFields(Writer w, Collection<ImageField> fields) throws IOException {
		for (ImageField field : fields) {
			StringBuilder sb = new StringBuilder(field.getSignature()).append('\t').append(field.getType().getSimpleName())
					.append('\t').append(field.getLength()).append('\t').append(field.getResolution())
					.append('\t').append(field.isEditable() ? 1 : 0);
			for (int i = 0; i < field.getLength(); i++) {
				String v = String.valueOf(field.getValueAt(i));
				sb.append('\t').append(v.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
			}
			w.write(sb.append('\n').toString());
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeviceObject && id.equals(((DeviceObject) o).id);
	}

	@Override
	public int hashCode() { return id.hashCode(); }

	/** Orders objects by container, then index. */
	@Override
	public int compareTo(DeviceObject o) { return id.compareTo(o.id); }

	@Override
	public String toString() { return getName(); }
}
