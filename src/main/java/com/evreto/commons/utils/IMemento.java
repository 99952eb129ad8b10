package com.evreto.commons.utils;

/**
 * A node of saved settings: named attributes, optional text and child nodes of a given type.
 * The typed getters return null when the attribute is missing or does not parse.
 */
public interface IMemento {
	public IMemento createChild(String type);

	/** The first child of the type, or null. */
	public IMemento getChild(String type);

	/** All children of the type, in document order; empty when there are none. */
	public IMemento[] getChildren(String type);

	public String[] getAttributeKeys();

	public String getString(String key);

	public Integer getInteger(String key);

	public Float getFloat(String key);

	/** A missing attribute reads as false. */
	public boolean getBoolean(String key);

	public String getTextData();

	public void putString(String key, String value);

	public void putInteger(String key, int value);

	public void putFloat(String key, float value);

	public void putBoolean(String key, boolean value);

	public void putTextData(String data);
}
