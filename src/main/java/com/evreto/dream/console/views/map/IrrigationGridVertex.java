/*
 * Draws a grid vertex as a filled circle in the vertex color. Resizing keeps its center in place,
 * and a highlight listener adds or removes a rectangle outline that sits 7.5 units outside its
 * bounds.
 */
package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class IrrigationGridVertex extends PPath {
	private static final Ellipse2D.Float TEMP_ELLIPSE = new Ellipse2D.Float();
	private PPath highlight;

	public IrrigationGridVertex() {
		TEMP_ELLIPSE.setFrame(0, 0, 22.5f, 22.5f);
		setPathTo(TEMP_ELLIPSE);
		setPaint(MapConsts.VERTEX_COLOR);
		setStrokePaint(MapConsts.VERTEX_COLOR);
		NodeHelper.registerHighlightListener(this, new NodeHelper.MapHightlightListener() {
			@Override
			public void highlight(boolean isHighlight) {
				highlightObject(isHighlight);
			}
		});
	}

	public float getVertexWidth() {
		return (float) getBounds().getWidth();
	}

	public void setVertexWidth(float width) {
		// The center is read before setBounds moves the node to the origin; width 24 at center
		// (50,20) ends with bounds (38,8,24,24).
		final Point2D center = getBounds().getCenter2D();
		setBounds(0, 0, width, width);
		centerBoundsOnPoint(center.getX(), center.getY());
	}

	private void highlightObject(boolean isHighlight) {
		if (isHighlight) {
			final PBounds b = getBounds();
			final double halfStroke = 7.5;
			// A negative inset grows the bounds by 7.5 on each side, so a 24-wide vertex gets a
			// 39-wide outline.
			b.inset(-halfStroke, -halfStroke);
			highlight =
					PPath.createRectangle((float) b.getX(), (float) b.getY(), (float) b.getWidth(), (float) b
							.getHeight());
			highlight.setPaint(null);
			highlight.setStrokePaint(MapConsts.CONNECTOR_LINE_HIGHLIGHT_COLOR);
			highlight.setStroke(MapConsts.HIGHLIGHT_STROKE);
			addChild(highlight);
		} else if (highlight != null) {
			removeChild(highlight);
			highlight = null;
		}
	}
}
