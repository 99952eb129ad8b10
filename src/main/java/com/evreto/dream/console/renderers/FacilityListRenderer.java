package com.evreto.dream.console.renderers;

import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows system event facilities with their icon and localized name; the leading "any" entry is
 * plain text.
 */
@SuppressWarnings("serial")
public class FacilityListRenderer extends DefaultListCellRenderer {

	private Images images;
	private Localizer i18n;

	public FacilityListRenderer() {
		images = Context.getImages();
		i18n = Context.getLocalizer();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);
		if (value instanceof SystemEventFacility) {
			label.setText(i18n.denum(value));
			label.setIcon(images.getIconFor((SystemEventFacility) value));
		}
		return label;
	}
}
