package com.evreto.dream.console.viewstate;

/**
 * Snapshot of a toggle button: whether it is selected.
 */
public class ButtonState implements ComponentState {

	private boolean selected;

	public ButtonState(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
