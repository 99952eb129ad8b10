package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolox.nodes.PLine;

import java.awt.BasicStroke;

/**
 * A polyline node of the map. Lines are drawn with round caps and joins, the stroke the map
 * actions give them when their width changes.
 */
public class ExtendedLine extends PLine {

	public ExtendedLine() {
		setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}
}
