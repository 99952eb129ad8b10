// Stand-in for com.jidesoft.alert.Alert (JIDE's commercial components, which no registry serves).
package com.jidesoft.alert;

import com.jidesoft.animation.CustomAnimation;
import com.jidesoft.popup.JidePopup;

/** A popup notice (see {@link JidePopup}) that keeps the animations it shows and hides with. */
public class Alert extends JidePopup {
	private CustomAnimation showAnimation, hideAnimation;

	public CustomAnimation getShowAnimation() {
		return showAnimation;
	}

	public void setShowAnimation(CustomAnimation animation) {
		showAnimation = animation;
	}

	public CustomAnimation getHideAnimation() {
		return hideAnimation;
	}

	public void setHideAnimation(CustomAnimation animation) {
		hideAnimation = animation;
	}
}
