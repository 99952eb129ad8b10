/*
 * Per-container registration contract: registerFields gets the device ID, registerDynamicFields
 * the object ID.
 */
package com.evreto.dream.console.tracker;

import com.evreto.commons.types.ID;

public interface FieldContainer {
	public void registerFields(FieldRegistry registry, ID did);
	public void registerDynamicFields(FieldRegistry registry, ID oid);
}
