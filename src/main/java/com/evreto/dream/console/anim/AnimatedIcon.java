package com.evreto.dream.console.anim;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon that keeps an animated image (GIF) moving wherever it is painted, table and list cells
 * included: each new frame repaints the components that last painted it (for a renderer, the
 * table or list that owns it).
 */
public class AnimatedIcon implements Icon, ImageObserver {

	private ImageIcon icon;
	private Set<Component> targets = Collections.newSetFromMap(new WeakHashMap<Component, Boolean>());

	public AnimatedIcon(ImageIcon icon) {
		this.icon = icon;
		icon.setImageObserver(this);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Component target = c;
		// A renderer is painted through a CellRendererPane inside the table, list or tree.
		if (c != null && c.getParent() instanceof CellRendererPane) {
			target = c.getParent().getParent();
		}
		if (target != null) {
			synchronized (targets) {
				targets.add(target);
			}
		}
		icon.paintIcon(c, g, x, y);
	}

	@Override
	public int getIconWidth() {
		return icon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return icon.getIconHeight();
	}

	@Override
	public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
		if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
			synchronized (targets) {
				for (Component target : targets) {
					if (target.isShowing()) {
						target.repaint();
					}
				}
				// Components that stopped showing are forgotten until they paint the icon again.
				targets.removeIf(target -> !target.isShowing());
			}
		}
		return (flags & (ERROR | ABORT)) == 0;
	}
}
