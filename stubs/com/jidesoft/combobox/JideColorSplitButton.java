// Stand-in for com.jidesoft.combobox.JideColorSplitButton (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import com.jidesoft.swing.JideSplitButton;

/** A split button: its menu picks a color, its button applies the last color picked. */
public class JideColorSplitButton extends JideSplitButton {
	private Color lastSelectedColor = Color.BLACK;

	public JideColorSplitButton() {
		JMenuItem more = new JMenuItem("...");
		more.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = javax.swing.JColorChooser.showDialog(JideColorSplitButton.this, null, lastSelectedColor);
				if (c != null) {
					lastSelectedColor = c;
					doClick();
				}
			}
		});
		add(more);
	}

	public Color getLastSelectedColor() {
		return lastSelectedColor;
	}
}
