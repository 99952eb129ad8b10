/*
 * Shows list values as text produced by a JIDE ObjectConverter for a given class and converter
 * context. The converter is looked up once in the constructor and reused for every cell. The
 * converted string is handed to the default renderer in place of the raw value, so selection and
 * focus styling stay standard.
 */
package com.evreto.dream.console.renderers;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ConversionRenderer extends DefaultListCellRenderer {

	private ObjectConverter converter;
	private ConverterContext context;
	
	// ===========================================================
	// Construction
	// ===========================================================
	
	public ConversionRenderer(Class<?> clazz, ConverterContext context) {
		this.context = context;
		converter = ObjectConverterManager.getConverter(clazz, context);
	}
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean hasFocus) {
		return super.getListCellRendererComponent(list, 
				converter.toString(value, context), index, isSelected, hasFocus);
	}
}
