// Stand-in for com.jidesoft.status.ButtonStatusBarItem (JIDE's commercial components, which no registry serves).
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/** A status bar item holding a flat button. */
public class ButtonStatusBarItem extends StatusBarItem {
	private final JButton button = new JButton();

	public ButtonStatusBarItem(String name) {
		super(name);
		button.setText(name);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		add(button, BorderLayout.CENTER);
	}

	public void setText(String text) {
		button.setText(text);
	}

	public void setIcon(Icon icon) {
		button.setIcon(icon);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		button.setToolTipText(text);
	}

	@Override
	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
		button.setCursor(cursor);
	}

	public void addActionListener(ActionListener l) {
		button.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		button.removeActionListener(l);
	}
}
