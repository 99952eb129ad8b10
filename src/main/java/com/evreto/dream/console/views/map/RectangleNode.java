/*
 * A plain rectangle for the map: a closed path with a 3-pixel green border and no fill, tagged
 * with a "rect" style and an empty "dreamId" attribute. createBasicRectangle returns a 100×100
 * square with a corner at the origin.
 */
package com.evreto.dream.console.views.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Something to draw rectangles on the map.
 */
public class RectangleNode extends PathNode {

	public static RectangleNode createBasicRectangle() {
		RectangleNode result = new RectangleNode();

		final Point2D[] points = { new Point2D.Double(0, 0), new Point2D.Double(100, 0), new Point2D.Double(100, 100),
				new Point2D.Double(0, 100) };
		result.setPathToPolyline(points);
		result.closePath();

		return result;
	}

	public RectangleNode() {
		// Node style attribute
		addAttribute("nodeStyle", "rect");
		addAttribute("dreamId", "");

		// Default style
		setPaint(null);
		setStroke(new BasicStroke(3));
		setStrokePaint(Color.GREEN);
	}

}
