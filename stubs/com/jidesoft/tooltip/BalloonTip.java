// Stand-in for com.jidesoft.tooltip.BalloonTip (JIDE's commercial components, which no registry serves).
package com.jidesoft.tooltip;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.jidesoft.tooltip.shadows.LeftBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

/** Shows its content in a balloon whose arrow points at a spot of its owner; a click hides it. */
public class BalloonTip {
	private final RoundedRectangularBalloonShape shape = new RoundedRectangularBalloonShape();
	private final Balloon balloon = new Balloon();
	private LeftBottomDrop shadowStyle;
	private JWindow window;

	public BalloonTip(JComponent content) {
		balloon.add(content, BorderLayout.CENTER);
		content.setOpaque(false);
		balloon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				hide();
			}
		});
	}

	public void setBackground(Color color) {
		balloon.setBackground(color);
	}

	public RoundedRectangularBalloonShape getBalloonShape() {
		return shape;
	}

	public void setShadowStyle(LeftBottomDrop shadow) {
		shadowStyle = shadow;
	}

	/** The panel painting the balloon around the content. */
	private class Balloon extends JPanel {
		Balloon() {
			super(new BorderLayout());
			setOpaque(false);
			setBackground(new Color(255, 255, 225));
		}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int drop = shadowStyle == null ? 0 : 3;
		Shape outline = shape.createShape(new Rectangle(drop, 0, getWidth() - drop, getHeight() - drop));
		if (drop > 0) {
			g2.setColor(new Color(0, 0, 0, 60));
			g2.translate(-drop, drop);
			g2.fill(outline);
			g2.translate(drop, -drop);
		}
		g2.setColor(getBackground());
		g2.fill(outline);
		g2.setColor(Color.GRAY);
		g2.setStroke(new BasicStroke(1f));
		g2.draw(outline);
		g2.dispose();
	}
	}

	/** Shows the balloon with its arrow tip at (x, y) of the owner. */
	public void show(JComponent owner, int x, int y) {
		hide();
		boolean below = shape.getPosition() != SwingConstants.TOP;
		int arrow = RoundedRectangularBalloonShape.ARROW_HEIGHT;
		balloon.setBorder(BorderFactory.createEmptyBorder(below ? arrow + 6 : 6, 10, below ? 9 : arrow + 9, 10));
		Window parent = SwingUtilities.getWindowAncestor(owner);
		window = new JWindow(parent);
		try {
			window.setBackground(new Color(0, 0, 0, 0));
		} catch (UnsupportedOperationException e) {
			balloon.setOpaque(true);
		}
		window.setContentPane(balloon);
		window.pack();
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, owner);
		int left = p.x - (int) (window.getWidth() * shape.getVertexPosition());
		window.setLocation(left, below ? p.y : p.y - window.getHeight());
		window.setVisible(true);
	}

	public void hide() {
		if (window != null) {
			window.setVisible(false);
			window.dispose();
			window.setContentPane(new JPanel());
			window = null;
		}
	}

	public boolean isVisible() {
		return window != null && window.isVisible();
	}
}
