// Stand-in for com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape (JIDE's commercial components, which no registry serves).
package com.jidesoft.tooltip.shapes;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.SwingConstants;

/**
 * A rounded box with an arrow. The position tells on which side of the arrow's tip the box lies
 * (BOTTOM: box below, arrow on its top edge); ratios are fractions of the box width.
 */
public class RoundedRectangularBalloonShape {
	public static final int ARROW_HEIGHT = 12;
	private int position = SwingConstants.BOTTOM;
	private double arrowLeftRatio = 0.2, arrowRightRatio = 0.4, vertexPosition = 0.2, balloonSizeRatio = 1.0;
	private int cornerSize = 8;

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public void setArrowLeftRatio(double ratio) {
		arrowLeftRatio = ratio;
	}

	public void setArrowRightRatio(double ratio) {
		arrowRightRatio = ratio;
	}

	public void setVertexPosition(double ratio) {
		vertexPosition = ratio;
	}

	public double getVertexPosition() {
		return vertexPosition;
	}

	public void setBalloonSizeRatio(double ratio) {
		balloonSizeRatio = ratio;
	}

	public void setCornerSize(int size) {
		cornerSize = size;
	}

	/** The outline within the bounds, the arrow taking {@link #ARROW_HEIGHT} pixels of the height. */
	public Shape createShape(Rectangle b) {
		boolean below = position != SwingConstants.TOP;
		int bodyY = below ? b.y + ARROW_HEIGHT : b.y, bodyH = b.height - ARROW_HEIGHT - 1;
		int bodyW = (int) ((b.width - 1) * balloonSizeRatio);
		Area area = new Area(new RoundRectangle2D.Double(b.x, bodyY, bodyW, bodyH, cornerSize, cornerSize));
		double left = b.x + bodyW * Math.min(arrowLeftRatio, arrowRightRatio), right = b.x + bodyW * Math.max(arrowLeftRatio, arrowRightRatio);
		double tipX = b.x + (b.width - 1) * vertexPosition, edge = below ? bodyY : bodyY + bodyH, tipY = below ? b.y : b.y + b.height - 1;
		Path2D arrow = new Path2D.Double();
		arrow.moveTo(left, edge + (below ? 1 : -1));
		arrow.lineTo(tipX, tipY);
		arrow.lineTo(right, edge + (below ? 1 : -1));
		arrow.closePath();
		area.add(new Area(arrow));
		return area;
	}
}
