package com.evreto.dream.console.views.map;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Something to draw ellipses on the map.
 */
public class EllipseNode extends PathNode {

	/**
	 * A circle of diameter 100 at the origin.
	 */
	public static EllipseNode createBasicEllipse() {
		EllipseNode result = new EllipseNode();
		result.setPathToEllipse(0, 0, 100, 100);
		return result;
	}

	public EllipseNode() {
		// Node style attribute
		addAttribute("nodeStyle", "ellipse");
		addAttribute("dreamId", "");

		// Default style
		setPaint(null);
		setStroke(new BasicStroke(3));
		setStrokePaint(Color.GREEN);
	}
}
