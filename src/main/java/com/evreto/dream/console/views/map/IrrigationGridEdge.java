package com.evreto.dream.console.views.map;

import java.awt.BasicStroke;

/**
 * A pipe of the irrigation grid: a two point line between two grid vertices. The grid model
 * keeps its end points; the edge only draws them.
 */
public class IrrigationGridEdge extends ExtendedLine {

	public IrrigationGridEdge() {
		addPoint(0, 0, 0);
		addPoint(1, 0, 0);
		setStrokeWidth(15f);
		setStrokePaint(MapConsts.VERTEX_COLOR);
	}

	public float getStrokeWidth() {
		return ((BasicStroke) getStroke()).getLineWidth();
	}

	public void setStrokeWidth(float width) {
		setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
	}
}
