package com.evreto.dream.console.views.navigation;

import com.jidesoft.combobox.MultiSelectListChooserPanel;
import com.jidesoft.converter.ConverterContext;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JList;

/**
 * The popup panel of {@link DreamCheckBoxListComboBox}: the combo box entries in a
 * {@link DreamCheckBoxList} with OK and cancel buttons.
 */
public class DreamCheckBoxListChooserPanel extends MultiSelectListChooserPanel {

	public DreamCheckBoxListChooserPanel(ComboBoxModel dataModel, Class<?> elementType,
			ConverterContext converterContext, Action okAction, Action cancelAction) {
		super(dataModel, elementType, converterContext, okAction, cancelAction);
	}

	@Override
	protected JList createList(ComboBoxModel dataModel) {
		return new DreamCheckBoxList(dataModel);
	}
}
