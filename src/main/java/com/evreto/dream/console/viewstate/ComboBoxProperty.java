/*
 * Captures a combo box's selected index and restores it later, rejecting a null component on
 * capture and any mismatched component or state on restore.
 */
package com.evreto.dream.console.viewstate;

import java.awt.Component;

import javax.swing.JComboBox;

public class ComboBoxProperty implements PropertySupport {

	@Override
	public ComponentState getSessionState(Component c) {
		if (c == null) {
			throw new IllegalArgumentException("null component");
		}
		
		JComboBox box = (JComboBox) c;
		
		return new ComboBoxState(box.getSelectedIndex());
	}

	@Override
	public void setSessionState(Component c, ComponentState state) {
		
		if (state instanceof ComboBoxState && c instanceof JComboBox) {
			JComboBox box = (JComboBox) c;
	
			ComboBoxState cbs = (ComboBoxState) state;
			// A saved index of -1 clears the selection, and an index past the end makes
			// setSelectedIndex throw IllegalArgumentException.
			if (box.getSelectedIndex() != cbs.getSelectedIndex()) {
				box.setSelectedIndex(cbs.getSelectedIndex());
			}
		} else {
			throw new IllegalArgumentException("invalid state");
		}
	}

}
