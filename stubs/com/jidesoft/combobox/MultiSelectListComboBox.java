// Stand-in for com.jidesoft.combobox.MultiSelectListComboBox (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.event.ActionEvent;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.JideSwingUtilities;

/**
 * A combo box whose popup lets several entries be checked; OK takes the checked entries as the
 * selected objects and tells the action listeners.
 */
public class MultiSelectListComboBox extends JComboBox {
	private final Class<?> elementType;
	private Object[] selectedObjects = new Object[0];
	private JPopupMenu popup;
	private MultiSelectListChooserPanel panel;
	private final Action okAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			setSelectedObjects((Object[]) panel.getSelectedObject());
			setPopupVisible(false);
			fireActionEvent();
		}
	};
	private final Action cancelAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			setPopupVisible(false);
		}
	};

	public MultiSelectListComboBox() {
		this(new DefaultComboBoxModel(), null);
	}

	public MultiSelectListComboBox(Object[] objects) {
		this(new DefaultComboBoxModel(objects), null);
	}

	public MultiSelectListComboBox(Vector<?> objects) {
		this(new DefaultComboBoxModel(objects), null);
	}

	public MultiSelectListComboBox(ComboBoxModel model) {
		this(model, null);
	}

	public MultiSelectListComboBox(Object[] objects, Class<?> elementType) {
		this(new DefaultComboBoxModel(objects), elementType);
	}

	public MultiSelectListComboBox(Vector<?> objects, Class<?> elementType) {
		this(new DefaultComboBoxModel(objects), elementType);
	}

	@SuppressWarnings("unchecked")
	public MultiSelectListComboBox(ComboBoxModel model, Class<?> elementType) {
		super(model);
		this.elementType = elementType;
	}

	protected MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel dataModel, Class<?> elementType, ConverterContext converterContext) {
		return new MultiSelectListChooserPanel(dataModel, elementType, converterContext, getDialogOKAction(), getDialogCancelAction());
	}

	public Action getDialogOKAction() {
		return okAction;
	}

	public Action getDefaultOKAction() {
		return okAction;
	}

	public Action getDialogCancelAction() {
		return cancelAction;
	}

	public int getSelectionMode() {
		return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}

	public boolean isUpdateOnChange() {
		return false;
	}

	@Override
	public Object[] getSelectedObjects() {
		return selectedObjects.clone();
	}

	public void setSelectedObjects(Object[] objects) {
		selectedObjects = objects == null ? new Object[0] : objects.clone();
		setSelectedItem(selectedObjects.length > 0 ? selectedObjects[0] : null);
	}

	/** The checked entries as an array of the element type, when one is given. */
	protected Object convertArrayType(Object[] items) {
		if (items == null || elementType == null)
			return items;
		Object array = Array.newInstance(elementType, items.length);
		for (int i = 0; i < items.length; i++)
			Array.set(array, i, items[i]);
		return array;
	}

	protected boolean equals(Object object1, Object object2) {
		return JideSwingUtilities.equals(object1, object2);
	}

	@Override
	public boolean isPopupVisible() {
		return popup != null && popup.isVisible();
	}

	@Override
	public void setPopupVisible(boolean visible) {
		if (!visible) {
			if (popup != null)
				popup.setVisible(false);
			return;
		}
		if (!isShowing() || isPopupVisible())
			return;
		panel = createListChooserPanel(getModel(), elementType, null);
		panel.setSelectedObject(selectedObjects);
		popup = new JPopupMenu();
		popup.add(panel);
		popup.setPreferredSize(new java.awt.Dimension(Math.max(getWidth(), panel.getPreferredSize().width), panel.getPreferredSize().height + 4));
		popup.show(this, 0, getHeight());
	}
}
