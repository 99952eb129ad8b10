package com.evreto.dream.console.views.gis;

import com.evreto.commons.types.ID;

/**
 * Told when the user selects an object on the map.
 */
public interface SelectionCallback {
	void selected(ID id);
}
