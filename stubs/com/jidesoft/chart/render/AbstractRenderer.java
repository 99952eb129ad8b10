// Stand-in for AbstractRenderer of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.render;

import java.awt.Color;

/** What all renderers share: whether and how shapes get an outline. */
public abstract class AbstractRenderer {

	private boolean alwaysShowOutlines;
	private float outlineWidth = 1f;
	private Color outlineColor;

	public boolean isAlwaysShowOutlines() {
		return alwaysShowOutlines;
	}

	public void setAlwaysShowOutlines(boolean alwaysShowOutlines) {
		this.alwaysShowOutlines = alwaysShowOutlines;
	}

	public float getOutlineWidth() {
		return outlineWidth;
	}

	public void setOutlineWidth(float outlineWidth) {
		this.outlineWidth = outlineWidth;
	}

	/** The outline colour, or null for a darker shade of the fill. */
	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}
}
