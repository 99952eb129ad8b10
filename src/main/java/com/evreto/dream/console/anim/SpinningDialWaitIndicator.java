package com.evreto.dream.console.anim;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * A wait indicator with a spinning dial in the middle of the covered area.
 */
public class SpinningDialWaitIndicator extends WaitIndicator {

	private static final int SPOKES = 12;
	private static final int PERIOD = 80;	// ms per step
	private static final int RADIUS = 16;

	private int step;
	private Timer timer;

	public SpinningDialWaitIndicator(JFrame frame) {
		super(frame);
		start();
	}

	public SpinningDialWaitIndicator(JComponent target) {
		super(target);
		start();
	}

	private void start() {
		timer = new Timer(PERIOD, e -> {
			step = (step + 1) % SPOKES;
			repaint();
		});
		timer.start();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			timer.start();
		} else {
			timer.stop();
		}
	}

	@Override
	public void dispose() {
		timer.stop();
		super.dispose();
	}

	@Override
	protected void paint(Graphics g, int width, int height) {
		super.paint(g, width, height);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.translate(width / 2, height / 2);
		g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// The spoke at the current step is darkest; the ones behind it fade out.
		for (int i = 0; i < SPOKES; i++) {
			int age = (step - i + SPOKES) % SPOKES;
			int alpha = 255 - age * 200 / SPOKES;
			g2.setColor(new Color(60, 60, 60, alpha));
			double angle = 2 * Math.PI * i / SPOKES;
			int x1 = (int) Math.round(Math.cos(angle) * RADIUS / 2);
			int y1 = (int) Math.round(Math.sin(angle) * RADIUS / 2);
			int x2 = (int) Math.round(Math.cos(angle) * RADIUS);
			int y2 = (int) Math.round(Math.sin(angle) * RADIUS);
			g2.drawLine(x1, y1, x2, y2);
		}
		g2.dispose();
	}
}
