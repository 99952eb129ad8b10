package com.evreto.dream.console.anim;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Greys out a component (or a whole frame) and blocks the mouse over it until disposed. It shows
 * as soon as it is made. The cover lives in the layered pane of the target's root pane and
 * follows the target's bounds; a target outside any window gets no cover.
 */
public class WaitIndicator {

	private JComponent target;
	private JComponent painter;
	private ComponentListener tracker;

	public WaitIndicator(JFrame frame) {
		this(frame.getRootPane());
	}

	@SuppressWarnings("serial")
	public WaitIndicator(JComponent target) {
		this.target = target;
		painter = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				WaitIndicator.this.paint(g, getWidth(), getHeight());
			}
		};
		// Listeners make the cover the target of mouse events over its area.
		MouseAdapter blocker = new MouseAdapter() {
		};
		painter.addMouseListener(blocker);
		painter.addMouseMotionListener(blocker);
		painter.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		tracker = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				place();
			}

			@Override
			public void componentMoved(ComponentEvent e) {
				place();
			}
		};
		target.addComponentListener(tracker);

		JRootPane root = SwingUtilities.getRootPane(target);
		if (root != null) {
			root.getLayeredPane().add(painter, JLayeredPane.DRAG_LAYER);
			place();
		}
	}

	public void setVisible(boolean visible) {
		painter.setVisible(visible);
	}

	/**
	 * Removes the cover; the indicator cannot be shown again.
	 */
	public void dispose() {
		target.removeComponentListener(tracker);
		Container parent = painter.getParent();
		if (parent != null) {
			Rectangle bounds = painter.getBounds();
			parent.remove(painter);
			parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	protected void repaint() {
		painter.repaint();
	}

	/**
	 * Paints the cover over an area of the given size.
	 */
	protected void paint(Graphics g, int width, int height) {
		g.setColor(new Color(255, 255, 255, 128));
		g.fillRect(0, 0, width, height);
	}

	private void place() {
		Container parent = painter.getParent();
		if (parent == null) {
			return;
		}
		Rectangle bounds = new Rectangle(0, 0, target.getWidth(), target.getHeight());
		painter.setBounds(SwingUtilities.convertRectangle(target, bounds, parent));
		painter.repaint();
	}
}
