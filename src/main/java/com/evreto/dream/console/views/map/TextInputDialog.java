package com.evreto.dream.console.views.map;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal editor for the text of a map note. The caller reads the text only when the dialog was
 * accepted.
 */
public class TextInputDialog extends JDialog {
	private JTextArea textArea;
	private boolean accepted;

	public TextInputDialog(JFrame owner, String text) {
		super(owner, true);
		Localizer i18n = Context.getLocalizer();
		textArea = new JTextArea(text, 8, 40);
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setPreferredSize(new Dimension(400, 200));

		JButton okButton = new JButton(i18n.getString("TextInputDialog.okButton.text"));
		okButton.addActionListener(e -> {
			accepted = true;
			dispose();
		});
		JButton cancelButton = new JButton(i18n.getString("common.CANCEL"));
		cancelButton.addActionListener(e -> dispose());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	public boolean isAccepted() {
		return accepted;
	}

	public String getText() {
		return textArea.getText();
	}
}
