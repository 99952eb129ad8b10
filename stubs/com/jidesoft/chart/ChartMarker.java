// Stand-in for LineMarker and IntervalMarker (their common part) of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** A labelled, showable marker of a chart, drawn at front or behind the models. */
abstract class ChartMarker implements Drawable, Frontable {

	private final Chart chart;
	private final Orientation orientation;
	private String label;
	private Color labelColor = Color.BLACK;
	private Font labelFont;
	private LabelPlacement labelPlacement = LabelPlacement.NORTH_WEST;
	private boolean visible = true, atFront;

	ChartMarker(Chart chart, Orientation orientation) {
		this.chart = chart;
		this.orientation = orientation;
	}

	public Chart getChart() {
		return chart;
	}

	Orientation getOrientation() {
		return orientation;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Color getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	public Font getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

	public void setLabelPlacement(LabelPlacement labelPlacement) {
		this.labelPlacement = labelPlacement;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isAtFront() {
		return atFront;
	}

	@Override
	public void setAtFront(boolean atFront) {
		this.atFront = atFront;
	}

	/** Writes the label in the top left corner of the area, or in its middle. */
	void paintLabel(Graphics2D g, Rectangle area) {
		if (label == null)
			return;
		if (labelFont != null)
			g.setFont(labelFont);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(labelColor);
		if (labelPlacement == LabelPlacement.CENTER)
			g.drawString(label, area.x + (area.width - fm.stringWidth(label)) / 2, area.y + (area.height + fm.getAscent()) / 2);
		else
			g.drawString(label, area.x + 4, area.y - 4);
	}
}
