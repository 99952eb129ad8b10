/*
 * Renders list entries that are ImageField values as a numbered, localized field name, and leaves
 * other values as the default renderer shows them.
 */
package com.evreto.dream.console.renderers;

import com.evreto.commons.idd.ImageField;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class FieldListRenderer extends DefaultListCellRenderer {

	private Localizer i18n = Context.getLocalizer();

	@Override
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

		// The cast holds because DefaultListCellRenderer is itself a JLabel and returns itself,
		// already styled for selection and focus.
		final JLabel component = (JLabel) 
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		if (value instanceof ImageField) {
			ImageField field = (ImageField) value;
			// Only under the iw_IL locale does the index follow the name, so index 3 and name X
			// give "X .3"; elsewhere they give "3. X".
			component.setText(Locale.getDefault().toString().equals("iw_IL") ?
					String.format("%s .%d", i18n.getFieldName(field), field.getIndex()) :
						String.format("%d. %s", field.getIndex(), i18n.getFieldName(field)));
		}
		return component;
	}
}
