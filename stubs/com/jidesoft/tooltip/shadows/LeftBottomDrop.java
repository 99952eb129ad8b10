// Stand-in for com.jidesoft.tooltip.shadows.LeftBottomDrop (JIDE's commercial components, which no registry serves).
package com.jidesoft.tooltip.shadows;

/** A shadow cast down and to the left of a balloon, offset in pixels and scaled. */
public class LeftBottomDrop {
	private int xOffset, yOffset;
	private double scale = 1.0;

	public int getXOffset() {
		return xOffset;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public int getYOffset() {
		return yOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}
}
