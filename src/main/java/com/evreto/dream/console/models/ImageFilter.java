package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

/**
 * The filter provides filtering support of image objects based on
 * their ID or type.
 */
public interface ImageFilter {

	/**
	 * accept(ID) may look the object up; accept(ObjectType) decides by type alone.
	 */
	public boolean accept(ID objectID);
	public boolean accept(ObjectType type);
}
