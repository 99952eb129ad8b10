package com.evreto.dream.console.renderers;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows object states by their localized state names.
 */
@SuppressWarnings("serial")
public class GenericStateListRenderer extends DefaultListCellRenderer {

	private Localizer i18n;

	public GenericStateListRenderer() {
		i18n = Context.getLocalizer();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		Object text = value == null ? null : i18n.getState(value);
		return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
	}
}
