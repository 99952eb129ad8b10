package com.evreto.commons.types;

/**
 * Geometry of a GIS layer. The names follow the GIS geometry names, hence the case.
 */
public enum GeometryType
{
	Point,
	LineString,
	Polygon
}
