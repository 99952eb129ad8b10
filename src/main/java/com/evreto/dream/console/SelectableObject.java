/*
 * Contract for a receiver told to select one object by its ID.
 */
package com.evreto.dream.console;

import com.evreto.commons.types.ID;

public interface SelectableObject {

	void selectObject(ID object);

}
