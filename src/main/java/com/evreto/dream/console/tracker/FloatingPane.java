/*
 * A popup that ignores ordinary hide requests and closes only through forceHide. forceHide records
 * the screen position and sets a one-shot flag, and each hide override clears that flag. forceShow
 * reopens the popup at the remembered point relative to the owner.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.popup.JidePopup;

import java.awt.Component;
import java.awt.Point;

public class FloatingPane extends JidePopup {

	private boolean shouldHide;
	protected Point lastLocation;
	protected Component owner;

	public FloatingPane(Component owner) {
		this.owner = owner;
	}

	public void forceHide() {
		// The location is read before hiding, because getLocationOnScreen requires the popup to be
		// showing on screen.
		lastLocation = getLocationOnScreen();
		shouldHide = true;
		// The flag lets exactly this hide call pass through to the superclass.
		hidePopupImmediately(false);
	}

	/**
	 * Requires an earlier forceHide or setLastLocation; otherwise lastLocation is null and reading
	 * its x fails.
	 */
	public void forceShow() {
		showPopup(lastLocation.x, lastLocation.y, owner);
	}

	@Override
	public void hidePopup() {
		if (shouldHide)
			super.hidePopup();
		shouldHide = false;
	}

	@Override
	public void hidePopup(boolean cancel) {
		if (shouldHide)
			super.hidePopup(cancel);
		shouldHide = false;
	}

	@Override
	public void hidePopupImmediately(boolean cancel) {
		if (shouldHide)
			super.hidePopupImmediately(cancel);
		shouldHide = false;
	}

	@Override
	public void hidePopupImmediately() {
		if (shouldHide)
			super.hidePopupImmediately();
		shouldHide = false;
	}

	public Point getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Point lastLocation) {
		this.lastLocation = lastLocation;
	}

}
