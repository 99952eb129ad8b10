package com.evreto.server.core;

import java.io.Serializable;

/**
 * An object of a target ("container:index") taking part in a season, given by the season's ID.
 */
public class SeasonedItem implements Serializable {

	private String oid;
	private String season;

	public SeasonedItem(String oid, String season) {
		this.oid = oid;
		this.season = season;
	}

	public String getOid() { return oid; }

	public String getSeason() { return season; }
	public void setSeason(String season) { this.season = season; }
}
