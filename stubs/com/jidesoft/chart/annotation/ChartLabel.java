// Stand-in for ChartLabel of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.annotation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;

/**
 * A text on a chart at a user point, moved by a pixel offset. Text starting with "&lt;html&gt;"
 * is drawn as HTML.
 */
public class ChartLabel {

	private double x, y;
	private String label;
	private Color color = Color.BLACK;
	private Font font;
	private Point pixelOffset = new Point();

	public ChartLabel(double x, double y, String label) {
		this.x = x;
		this.y = y;
		this.label = label;
	}

	protected ChartLabel(String label) {
		this.label = label;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Point getPixelOffset() {
		return pixelOffset;
	}

	public void setPixelOffset(Point pixelOffset) {
		this.pixelOffset = pixelOffset;
	}

	/** The size of the text in the graphics' font, or this label's font. */
	public Dimension getSize(Graphics g) {
		if (label == null || label.isEmpty())
			return new Dimension();
		if (BasicHTML.isHTMLString(label))
			return renderer().getPreferredSize();
		FontMetrics fm = g.getFontMetrics(font != null ? font : g.getFont());
		return new Dimension(fm.stringWidth(label), fm.getHeight());
	}

	private JLabel renderer() {
		JLabel l = new JLabel(label);
		l.setForeground(color);
		if (font != null)
			l.setFont(font);
		return l;
	}

	/** Draws the text centred on (x, y), turned by rotation radians about that point. */
	public void paint(Graphics g, int x, int y, double rotation) {
		if (label == null || label.isEmpty())
			return;
		Graphics2D g2d = (Graphics2D) g.create();
		if (font != null)
			g2d.setFont(font);
		g2d.rotate(rotation, x, y);
		Dimension size = getSize(g2d);
		if (BasicHTML.isHTMLString(label)) {
			SwingUtilities.paintComponent(g2d, renderer(), new javax.swing.JPanel(), x - size.width / 2, y - size.height / 2, size.width, size.height);
		}
		else {
			FontMetrics fm = g2d.getFontMetrics();
			g2d.setColor(color);
			g2d.drawString(label, x - size.width / 2, y - fm.getHeight() / 2 + fm.getAscent());
		}
		g2d.dispose();
	}
}
