package com.evreto.dream.console.views.gis;

import com.evreto.commons.types.ID;
import com.evreto.server.core.data.ObjectLocation;

import java.awt.geom.Point2D;
import java.util.List;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * A located object on the GIS map: a marker or a plot. Its geo positions are what is stored;
 * its pixel points follow them at each zoom.
 */
public interface GisObject {

	ID getOid();

	ObjectLocation getLocation();

	/**
	 * A copy, in point order.
	 */
	List<GeoPosition> getGeoPosition();

	/**
	 * Also writes the positions into the location.
	 */
	void setGeoPosition(List<GeoPosition> positions);

	/**
	 * Places the object at the given pixel points, one per geo position.
	 */
	void updateOffset(List<Point2D> points);

	/**
	 * A read-only object cannot be moved or deleted.
	 */
	boolean isReadonly();

	/**
	 * Shows the current state of the object.
	 */
	void refresh();
}
