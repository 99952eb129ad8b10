// Stand-in for WizardStyle of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

/**
 * Holds the wizard look chosen for the whole application. Style 0 draws plain pages; any other
 * style adds the left pane (steps list and help) to the wizards.
 */
public class WizardStyle {

	static int style;

	public static void setStyle(int newStyle) {
		style = newStyle;
	}
}
