// Stand-in for com.jidesoft.combobox.FontComboBox (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;

/** A combo box of the installed font families. */
public class FontComboBox extends JComboBox {
	@SuppressWarnings("unchecked")
	public FontComboBox() {
		super(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	}

	/** The selected family in plain style at the combo box's font size. */
	public Font getSelectedFont() {
		Object family = getSelectedItem();
		return family == null ? null : new Font(family.toString(), Font.PLAIN, getFont().getSize());
	}
}
