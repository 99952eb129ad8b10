/*
 * Shows ImageProgramFilter entries with the program icon and the program's name. An unnamed
 * program shows the localized program type name followed by its id's index instead. Values of
 * other types, and filters without a program, keep the default rendering.
 */
package com.evreto.dream.console.renderers;

import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageProgramFilter;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

@SuppressWarnings("serial")
public class ProgramFilterRenderer extends DefaultListCellRenderer {

	private Images images;
	private Localizer i18n;
	
	// ===========================================================
	// Construction
	// ===========================================================
	
	public ProgramFilterRenderer() {
		images = Context.getImages();
		i18n = Context.getLocalizer();
	}
	
	// ===========================================================
	// Implementation of ListCellRenderer
	// ===========================================================
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index,
				isSelected, hasFocus);
		
		if (!(value instanceof ImageProgramFilter))
			return label;
		ImageProgramFilter filter = (ImageProgramFilter) value;
		
		Program program = filter.getProgram();
		if (program == null)
			return label;
		
		String name = program.getName();
		// Only an empty name falls back, so a whitespace-only name is shown as it is. For example,
		// an empty name with index 3 gives "<localized program> 3".
		if (!name.isEmpty())
			label.setText(name);
		else
			label.setText(String.format("%s %d", i18n.denum(ObjectType.PROGRAM), program.getId().getIddIndex()));
		
		label.setIcon(images.getIconFor(ObjectType.PROGRAM));

		return label;
	}

}
