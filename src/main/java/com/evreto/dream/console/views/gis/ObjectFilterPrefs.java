package com.evreto.dream.console.views.gis;

import com.evreto.dream.console.utils.ClientPrefs;

/**
 * The filter of the GIS view, kept in the client preferences across sessions.
 */
public class ObjectFilterPrefs extends ObjectFilterDefault {
	private static final String KEY = "com.evreto.dream.console.gisFilter";

	public ObjectFilterPrefs() {
		super(ClientPrefs.getProperty(KEY, ""));
	}

	@Override
	protected void changed() {
		ClientPrefs.putProperty(KEY, getFilterString());
	}
}
