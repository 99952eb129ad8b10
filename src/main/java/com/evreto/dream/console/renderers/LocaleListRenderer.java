package com.evreto.dream.console.renderers;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows each locale by its language named in that language (so a user can find their own), with
 * its flag.
 */
@SuppressWarnings("serial")
public class LocaleListRenderer extends DefaultListCellRenderer {

	private Images images;

	public LocaleListRenderer() {
		images = Context.getImages();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);
		if (value instanceof Locale) {
			Locale locale = (Locale) value;
			label.setText(locale.getDisplayLanguage(locale));
			label.setIcon(images.getIconFor(locale));
		}
		return label;
	}
}
