// Stand-in for ChartStyle of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.style;

import com.jidesoft.chart.PointShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * How a chart draws a model: its points (colour, size, shape), its line (colour, width or
 * stroke, fill below it) and its bars, and which of the three show.
 */
public class ChartStyle {

	private Color pointColor, lineColor;
	private int pointSize = 6;
	private PointShape pointShape = PointShape.CIRCLE;
	private int lineWidth = 1;
	private Stroke lineStroke;
	private Paint lineFill, barPaint;
	private boolean pointsVisible, linesVisible, barsVisible;

	/** Shows nothing until told to; grey. */
	public ChartStyle() {
		this(Color.GRAY, false, false, false);
	}

	/** Points and lines in the colour. */
	public ChartStyle(Color color) {
		this(color, true, true, false);
	}

	public ChartStyle(Color color, boolean pointsVisible, boolean linesVisible) {
		this(color, pointsVisible, linesVisible, false);
	}

	public ChartStyle(Color color, boolean pointsVisible, boolean linesVisible, boolean barsVisible) {
		pointColor = lineColor = color;
		barPaint = color;
		this.pointsVisible = pointsVisible;
		this.linesVisible = linesVisible;
		this.barsVisible = barsVisible;
	}

	/** Points only, of the shape. */
	public ChartStyle(Color color, PointShape shape) {
		this(color, true, false, false);
		pointShape = shape;
	}

	public ChartStyle withPoints() {
		pointsVisible = true;
		linesVisible = barsVisible = false;
		return this;
	}

	public ChartStyle withLines() {
		linesVisible = true;
		pointsVisible = barsVisible = false;
		return this;
	}

	public ChartStyle withBars() {
		barsVisible = true;
		pointsVisible = linesVisible = false;
		return this;
	}

	public ChartStyle withNothing() {
		pointsVisible = linesVisible = barsVisible = false;
		return this;
	}

	public Color getPointColor() {
		return pointColor;
	}

	public void setPointColor(Color pointColor) {
		this.pointColor = pointColor;
	}

	public int getPointSize() {
		return pointSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}

	public PointShape getPointShape() {
		return pointShape;
	}

	public boolean isPointsVisible() {
		return pointsVisible;
	}

	public void setPointsVisible(boolean pointsVisible) {
		this.pointsVisible = pointsVisible;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/** The stroke set, else a plain one of the line width. */
	public Stroke getLineStroke() {
		return lineStroke != null ? lineStroke : new BasicStroke(lineWidth);
	}

	public void setLineStroke(Stroke lineStroke) {
		this.lineStroke = lineStroke;
	}

	/** What fills the area between the line and zero; null for none. */
	public Paint getLineFill() {
		return lineFill;
	}

	public void setLineFill(Paint lineFill) {
		this.lineFill = lineFill;
	}

	public boolean isLinesVisible() {
		return linesVisible;
	}

	public void setLinesVisible(boolean linesVisible) {
		this.linesVisible = linesVisible;
	}

	public Paint getBarPaint() {
		return barPaint;
	}

	public void setBarPaint(Paint barPaint) {
		this.barPaint = barPaint;
	}

	public boolean isBarsVisible() {
		return barsVisible;
	}

	public void setBarsVisible(boolean barsVisible) {
		this.barsVisible = barsVisible;
	}
}
