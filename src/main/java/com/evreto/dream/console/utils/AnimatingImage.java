package com.evreto.dream.console.utils;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * An image that pulses while animating and is hidden otherwise, used as an overlay badge (for
 * example on a save button while there are unsaved changes).
 */
@SuppressWarnings("serial")
public class AnimatingImage extends JComponent {

	private static final int PERIOD = 60;	// ms between frames
	private static final int STEPS = 16;	// frames from faint to full and back

	private Image image;
	private int step;
	private Timer timer;

	public AnimatingImage(Image image) {
		this.image = image;
		setOpaque(false);
		setVisible(false);
		timer = new Timer(PERIOD, e -> {
			step = (step + 1) % (2 * STEPS);
			repaint();
		});
	}

	public void setAnimating(boolean animating) {
		if (animating) {
			setVisible(true);
			timer.start();
		} else {
			timer.stop();
			step = 0;
			setVisible(false);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(Math.max(0, image.getWidth(this)), Math.max(0, image.getHeight(this)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Opacity goes 0.3 .. 1.0 and back, one step per frame.
		int phase = step < STEPS ? step : 2 * STEPS - step;
		float alpha = 0.3f + 0.7f * phase / STEPS;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g2.drawImage(image, 0, 0, this);
		g2.dispose();
	}
}
