package com.evreto.dream.console.viewstate;

/**
 * Snapshot of a combo box: the index of its selected item.
 */
public class ComboBoxState implements ComponentState {

	private int selectedIndex;

	public ComboBoxState(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
}
