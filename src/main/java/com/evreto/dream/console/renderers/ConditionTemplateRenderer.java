package com.evreto.dream.console.renderers;

import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows condition templates (condition types) with their icon and localized name.
 */
@SuppressWarnings("serial")
public class ConditionTemplateRenderer extends DefaultListCellRenderer {

	private Images images;
	private Localizer i18n;

	public ConditionTemplateRenderer() {
		images = Context.getImages();
		i18n = Context.getLocalizer();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);
		if (value instanceof ConditionType) {
			label.setText(i18n.denum(value));
			label.setIcon(images.getIconFor((ConditionType) value));
		}
		return label;
	}
}
