package com.evreto.dream.console.renderers;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows enum constants by their localized names, in US units names where the target uses them;
 * other items (such as a leading "all" text) show as they are.
 */
@SuppressWarnings("serial")
public class EnumListRenderer extends DefaultListCellRenderer {

	private Localizer i18n;

	public EnumListRenderer() {
		i18n = Context.getLocalizer();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		Object text = value instanceof Enum ? i18n.denum(value, Context.isUsaMetrics()) : value;
		return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
	}
}
