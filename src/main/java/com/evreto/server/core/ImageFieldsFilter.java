package com.evreto.server.core;

import com.evreto.commons.idd.ImageField;

/**
 * Selects image fields.
 */
public interface ImageFieldsFilter {
	boolean accept(ImageField field);
}
