package com.evreto.server.core;

import java.io.Serializable;

/**
 * A map tile provider: its display name ("Provider Layer") and the URL template of its tiles,
 * with {x}, {y} and {z} for the tile column, row and zoom.
 */
public class TileInfo implements Serializable {

	private String name;
	private String url;
	private int maxZoom;

	public TileInfo(String name, String url, int maxZoom) {
		this.name = name;
		this.url = url;
		this.maxZoom = maxZoom;
	}

	public String getName() { return name; }

	public String getUrl() { return url; }

	public int getMaxZoom() { return maxZoom; }
}
