// Stand-in for com.jidesoft.combobox.FontChooserPanel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** Picks a font by family, style and size, with OK and Cancel buttons running the given actions. */
public class FontChooserPanel extends PopupPanel {
	private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };
	private final JList families = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	private final JComboBox style = new JComboBox(STYLES);
	private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 4, 144, 1));

	@SuppressWarnings("unchecked")
	public FontChooserPanel(Action okAction, Action cancelAction) {
		super(new BorderLayout());
		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(style);
		options.add(size);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(okAction), cancel = new JButton(cancelAction);
		if (ok.getText() == null || ok.getText().isEmpty())
			ok.setText("OK");
		if (cancel.getText() == null || cancel.getText().isEmpty())
			cancel.setText("Cancel");
		buttons.add(ok);
		buttons.add(cancel);
		JPanel south = new JPanel(new BorderLayout());
		south.add(options, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		add(new JScrollPane(families), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	public Font getSelectedFont() {
		Object family = families.getSelectedValue();
		return family == null ? null : new Font(family.toString(), style.getSelectedIndex(), (Integer) size.getValue());
	}

	public void setSelectedFont(Font font) {
		if (font == null)
			return;
		families.setSelectedValue(font.getFamily(), true);
		style.setSelectedIndex(font.getStyle() & 3);
		size.setValue(font.getSize());
	}
}
