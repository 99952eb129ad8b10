// Stand-in for com.jidesoft.status.LabelStatusBarItem (JIDE's commercial components, which no registry serves).
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

/** A status bar item showing a text and an icon. */
public class LabelStatusBarItem extends StatusBarItem {
	private final JLabel label = new JLabel();

	public LabelStatusBarItem() {
		this("Label");
	}

	public LabelStatusBarItem(String name) {
		super(name);
		add(label, BorderLayout.CENTER);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public String getText() {
		return label.getText();
	}

	public void setIcon(Icon icon) {
		label.setIcon(icon);
	}

	/** Horizontal alignment of the text, a SwingConstants value. */
	public void setAlignment(int alignment) {
		label.setHorizontalAlignment(alignment);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (label != null)
			label.setFont(font);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		label.setToolTipText(text);
	}
}
