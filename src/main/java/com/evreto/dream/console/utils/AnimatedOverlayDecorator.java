/*
 * Wraps a Swing component in a JIDE DefaultOverlayable that shows an AnimatingImage over it, and
 * lets callers switch that image's animation on and off later. The image is kept as a client
 * property on the source component, which is how animate finds it again. Auto mode stores a
 * property listener under a second client property and ties animation to the component's enabled
 * flag. When asked, decorate puts the overlayable into the source's old cell, which requires the
 * parent to use FormLayout.
 */
package com.evreto.dream.console.utils;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.DefaultOverlayable;

import java.awt.Container;
import java.awt.Image;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class AnimatedOverlayDecorator {

	/**
	 * Client property key under which the AnimatingImage is kept on the decorated component.
	 */
	private static String ANIMATED_OVERLAY = "ANIMATED_OVERLAY";

	/**
	 * Client property key holding the auto-animation listener, so it can be found again to avoid
	 * duplicates and to remove it.
	 */
	private static String COMPONENT_STATE_LISTENER = "COMPONENT_STATE_LISTENER";

	private static int OVERLAY_POSITION = 7;

	/**
	 * update container, should be true in most cases if it has a valid layout.
	 * if the layout is not supported a exception will be thrown
	 */
	public static DefaultOverlayable decorate(JComponent source, Image image,
			String tooltip, boolean updateContainer) {
		AnimatingImage animatingImage = new AnimatingImage(image);
		if (tooltip != null) {
			animatingImage.setToolTipText(tooltip);
		}
		Container container = null;
		CellConstraints cx = null;
		// Parent and constraints are captured before the overlayable is built, because
		// DefaultOverlayable adds source as its child, and in Swing that removes it from the old
		// parent; getParent would no longer return the original container afterwards.
		if (updateContainer) {
			container = source.getParent();
			// Throws IllegalArgumentException if the parent's layout is not a FormLayout.
			cx = getConstraints(source);
		}

		DefaultOverlayable overlayable = new DefaultOverlayable(source,
				animatingImage, OVERLAY_POSITION);
		source.putClientProperty(ANIMATED_OVERLAY, animatingImage);

		if (updateContainer) {
			container.add(overlayable, cx);
		}
		return overlayable;
	}

	public static DefaultOverlayable decorateAndAutoAnimate(JComponent source,
			Image image, String tooltip, boolean updateContainer) {
		DefaultOverlayable overlay = decorate(source, image, tooltip,
				updateContainer);
		// Hooked after decorate so the listener's calls to animate find the client property that
		// decorate has just set.
		enableAutoAnimation(source, true);
		return overlay;
	}

	/**
	 * Does nothing for components that were never passed to decorate.
	 */
	public static void animate(JComponent source, boolean animate) {
		AnimatingImage animatingImage = (AnimatingImage) source
				.getClientProperty(ANIMATED_OVERLAY);
		if (animatingImage == null) {
			return;
		}
		animatingImage.setAnimating(animate);
	}

	public static void enableAutoAnimation(final JComponent source,
			boolean enable) {
		if (enable) {
			// Returns early when a listener is already installed, so repeated calls never stack
			// duplicate listeners.
			if (source.getClientProperty(COMPONENT_STATE_LISTENER) != null) {
				return;
			}
			PropertyChangeListener listener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					JComponent c = (JComponent) evt.getSource();
					// Animates while enabled and stops when disabled; only changes after
					// installation trigger this, so the current enabled state is not applied at
					// install time.
					animate(c, c.isEnabled() == true);
				}
			};
			source.addPropertyChangeListener("enabled", listener);
			source.putClientProperty(COMPONENT_STATE_LISTENER, listener);
		} else {
			PropertyChangeListener listener = (PropertyChangeListener) source.getClientProperty(COMPONENT_STATE_LISTENER);
			if (listener != null) {
				source.removePropertyChangeListener("enabled", listener);
				// Clearing the key lets a later enable call install a fresh listener.
				source.putClientProperty(COMPONENT_STATE_LISTENER, null);
			}
		}
	}

	private static CellConstraints getConstraints(JComponent source) {
		Container container = source.getParent();
		LayoutManager layout = container.getLayout();
		if (layout instanceof FormLayout) {
			FormLayout formLayout = (FormLayout) layout;
			return formLayout.getConstraints(source);
		} else {
			throw new IllegalArgumentException();
		}
	}
}
