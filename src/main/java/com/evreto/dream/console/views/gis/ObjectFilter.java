package com.evreto.dream.console.views.gis;

import com.evreto.commons.types.ID;

import java.util.Collection;

/**
 * The objects hidden from a map. Its string form keeps it in a setting.
 */
public interface ObjectFilter {

	boolean isHidden(ID id);

	void hide(Collection<ID> ids);

	void show(Collection<ID> ids);

	void clear();

	String getFilterString();
}
