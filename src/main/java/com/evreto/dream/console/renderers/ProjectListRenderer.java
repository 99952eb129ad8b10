/*
 * Renders list entries as labels whose text depends on the value's type, all with the same icon. A
 * Project shows its name. The shared ALL_ENTRY marker shows the localized "common.ALLP" string. An
 * Object[] shows its elements joined by commas, and any other value falls back to the default
 * rendering. The chosen text is passed to DefaultListCellRenderer, so selection and focus colours
 * still come from the superclass.
 */
package com.evreto.dream.console.renderers;

import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.views.navigation.DreamCheckBoxList;
import com.evreto.server.core.Project;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ProjectListRenderer extends DefaultListCellRenderer {
	private Images images = Context.getImages();

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
		JLabel label;
		if (value instanceof Project) {
			label = (JLabel) super.getListCellRendererComponent(list, ((Project) value).getName(), index, isSelected, hasFocus);
		} else if (DreamCheckBoxList.ALL_ENTRY.equals(value)) {
			label = (JLabel) super.getListCellRendererComponent(list, Context.getLocalizer().getString("common.ALLP"), index, isSelected, hasFocus);
		} else if (value instanceof Object[]) {
			// For example, an array of project A, null and "x" becomes "A,,x": a null element
			// still gets its separator but adds no text.
			StringBuilder builder = new StringBuilder();

			Object[] array = (Object[]) value;
			int arraySize = array.length;
			for (int i = 0; i < arraySize; i++) {
				if (i > 0) {
					builder.append(",");
				}

				Object o = array[i];

				if (o != null) {
					if (o instanceof Project) {
						builder.append(((Project) o).getName());
					} else {
						builder.append(o.toString());
					}
				}
			}

			label = (JLabel) super.getListCellRendererComponent(list, builder.toString(), index, isSelected, hasFocus);
		} else {
			// Covers null as well, which the superclass renders as empty text.
			label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
		}

		// Every branch above ends here, so all entries share one icon.
		label.setIcon(images.getIcon("/fonts/fa-vcard-o.16.90.90.90"));

		return label;
	}
}
