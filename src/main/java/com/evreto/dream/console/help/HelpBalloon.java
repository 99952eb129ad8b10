/*
 * Shows a help balloon below an owner component and toggles it on each call to toggleDisplay. The
 * first call builds and shows it, and later calls hide or show that same balloon.
 */
package com.evreto.dream.console.help;

import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.shadows.LeftBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;
import com.evreto.dream.console.dialogs.Legend;
import com.evreto.dream.console.renderers.ExceptionRenderer;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class HelpBalloon {

	private BalloonTip ballon;
	private JComponent owner;	
	protected String resource;
	private boolean leftSide;

	public HelpBalloon(JComponent owner, String resource) {
		this(owner, resource, false);
	}

	public HelpBalloon(JComponent owner, String resource, boolean leftSide) {
		this.leftSide = leftSide;
		this.owner = owner;
		// Prefixed with the classpath help folder.
		this.resource = "classpath:i18n/help/" + resource;
	}

	public void toggleDisplay() {
		// Builds the balloon once; if building fails, ballon stays null, so the next call tries
		// again.
		if (ballon == null) {
			try {
				String content = "Coming soon!";
				Legend legend = new Legend(content);
				ballon = new BalloonTip(legend);
			} catch (Exception e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
				ExceptionRenderer.display(e);
				return;
			}
			ballon.setBackground(new Color(255, 255, 203));
			RoundedRectangularBalloonShape shape = (RoundedRectangularBalloonShape) ballon.getBalloonShape();
			shape.setPosition(SwingConstants.BOTTOM);
			// leftSide moves the arrow and vertex toward the right edge (vertex at 0.98 of the
			// width instead of 0.2).
			shape.setArrowLeftRatio(leftSide ? 0.8 : 0.2);
			shape.setArrowRightRatio(leftSide ? 0.1 : 0.6);
			shape.setVertexPosition(leftSide ? 0.98 : 0.2);
			shape.setBalloonSizeRatio(0.95);
			shape.setCornerSize(9);
			LeftBottomDrop shadow = new LeftBottomDrop();
			shadow.setXOffset(25);
			shadow.setYOffset(25);
			shadow.setScale(1.0);
			ballon.setShadowStyle(shadow);
			// For a 200 by 30 owner with leftSide, the balloon shows at x 100, y 33, three pixels
			// below the owner's bottom edge; without leftSide, x is 0.
			ballon.show(owner, leftSide ? owner.getWidth() / 2 : 0, owner.getHeight() + 3);
		} else {
			// Reuses the built balloon and flips its visibility, showing it at the same spot as on
			// first display.
			if (ballon.isVisible())
				ballon.hide();
			else
				ballon.show(owner, leftSide ? owner.getWidth() / 2 : 0, owner.getHeight() + 3);
		}
	}
}
