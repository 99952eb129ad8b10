/*
 * Shows each Condition in a Swing list as a label with an icon chosen by the condition's type and
 * the text "<sid> - <name>". Disabled conditions are drawn in gray and enabled ones in black. The
 * image lookup is taken from the shared Context once, when the renderer is built.
 */
package com.evreto.dream.console.renderers;

import com.evreto.controllers.dream.model.Condition;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.springframework.util.StringUtils;

@SuppressWarnings("serial")
public class ConditionListRenderer extends DefaultListCellRenderer {

	private Images images;
	
	// ===========================================================
	// Construction
	// ===========================================================
	
	public ConditionListRenderer() {
		images = Context.getImages();
	}
	
	// ===========================================================
	// Overrides
	// ===========================================================

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);

		// Every value in the list must be a Condition, because any other type fails this cast.
		Condition condition = (Condition) value;
		String display = condition.getName();
		
		// The display string is used only when the name is null, empty or whitespace. For example,
		// a blank name "  " gives "<sid> - <display string>".
		if (!StringUtils.hasText(display))
			display = condition.getDisplayString();
		
		label.setIcon(images.getIconFor(condition.getType()));
		label.setText(condition.getId().getSid() + " - " + display);
		label.setForeground(condition.isEnabled() ? Color.BLACK : Color.GRAY);
		return label;
	}
}
