package com.evreto.dream.console.renderers;

import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows object types with their icon and localized name; other items (such as a "none" entry)
 * show as text without icon.
 */
@SuppressWarnings("serial")
public class ObjectTypeListRenderer extends DefaultListCellRenderer {

	private Images images;
	private Localizer i18n;

	public ObjectTypeListRenderer() {
		images = Context.getImages();
		i18n = Context.getLocalizer();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);
		if (value instanceof ObjectType) {
			ObjectType type = (ObjectType) value;
			label.setText(i18n.denum(type));
			label.setIcon(images.getIconFor(type));
		}
		return label;
	}
}
