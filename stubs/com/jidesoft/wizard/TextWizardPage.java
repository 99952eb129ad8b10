// Part of the stand-in for the JIDE wizard library (commercial, not served here): the base of
// its welcome and completion pages.
package com.jidesoft.wizard;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A page whose content is a column of text lines added in {@link #initContentPane()}.
 */
abstract class TextWizardPage extends AbstractWizardPage {

	private JPanel text;

	TextWizardPage(String title, String description) {
		super(title, description);
	}

	@Override
	public JComponent createWizardContent() {
		text = new JPanel();
		text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
		return text;
	}

	protected void addText(String line) {
		// HTML lets a long line wrap in the page width.
		text.add(new JLabel("<html>" + line + "</html>"));
	}

	protected void addSpace() {
		text.add(Box.createVerticalStrut(10));
	}
}
