package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import javax.swing.Timer;

/**
 * A symbol image that shows the state of its object as a glow around it: steady, or pulsing
 * with the given period.
 */
public class ExtendedImage extends PImage {
	private Color glowColor;
	private boolean glowVisible;
	private boolean pulsing;
	private long duration;
	private Timer pulseTimer;

	public void setGlow(Color color, boolean visible, boolean pulsing, long duration) {
		this.glowColor = color;
		this.glowVisible = visible && color != null;
		this.pulsing = pulsing && duration > 0;
		this.duration = duration;
		if (this.glowVisible && this.pulsing) {
			if (pulseTimer == null) {
				pulseTimer = new Timer(50, e -> {
					// A node taken off the map stops its own pulse.
					if (getRoot() == null) {
						stopPulse();
					}
					invalidatePaint();
				});
			}
			pulseTimer.start();
		} else {
			stopPulse();
		}
		invalidatePaint();
	}

	private void stopPulse() {
		if (pulseTimer != null) {
			pulseTimer.stop();
		}
	}

	@Override
	protected void paint(PPaintContext paintContext) {
		if (glowVisible) {
			int alpha = glowColor.getAlpha();
			if (pulsing) {
				// Rises and falls once per period.
				double phase = (System.currentTimeMillis() % duration) / (double) duration;
				alpha = (int) (alpha * (1 - Math.abs(2 * phase - 1)));
			}
			Graphics2D g2 = paintContext.getGraphics();
			PBounds b = getBoundsReference();
			double grow = Math.max(b.getWidth(), b.getHeight()) * 0.1;
			g2.setPaint(new Color(glowColor.getRed(), glowColor.getGreen(), glowColor.getBlue(), alpha));
			g2.fill(new Ellipse2D.Double(b.getX() - grow, b.getY() - grow, b.getWidth() + 2 * grow, b.getHeight() + 2 * grow));
		}
		super.paint(paintContext);
	}
}
