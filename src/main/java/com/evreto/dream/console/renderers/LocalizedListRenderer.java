package com.evreto.dream.console.renderers;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows enum values by their localized names; text items show as they are.
 */
@SuppressWarnings("serial")
public class LocalizedListRenderer extends DefaultListCellRenderer {

	private Localizer i18n;

	public LocalizedListRenderer() {
		i18n = Context.getLocalizer();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		Object text = (value == null || value instanceof String) ? value : i18n.denum(value);
		return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
	}
}
