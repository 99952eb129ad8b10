/*
 * Captures and restores the selected flag of a Swing button. Restoring clicks the button only when
 * its selection differs from the saved one, so the button's own listeners run as they would on a
 * user click.
 */
package com.evreto.dream.console.viewstate;

import java.awt.Component;

import javax.swing.AbstractButton;

public class ButtonProperty implements PropertySupport {

	@Override
	public ComponentState getSessionState(Component c) {
		AbstractButton button = (AbstractButton) c;
		return new ButtonState(button.isSelected());
	}

	@Override
	public void setSessionState(Component c, ComponentState state) {

		if (state instanceof ButtonState && c instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) c;
			ButtonState buttonState = (ButtonState) state;
			if (buttonState.isSelected() != b.isSelected()) {
				b.doClick();
			}
		} else {
			throw new IllegalArgumentException("invalid state");
		}
	}

}
