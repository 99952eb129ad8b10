/*
 * Adapts the JIDE multi-select combo box so its popup uses a DreamCheckBoxListChooserPanel. The
 * panel's setupList calls back into this class, which copies an explicitly set font and the
 * combo's selection mode onto the list. It also listens to the check-box selection model and
 * pushes the checked values into the editor. Constructors only forward to the superclass, and
 * equals compares two arrays by content.
 */
package com.evreto.dream.console.views.navigation;

import com.jidesoft.combobox.MultiSelectListChooserPanel;
import com.jidesoft.combobox.MultiSelectListComboBox;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Font;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;

/**
 * Version of MultiSelectListComboBox that has few improvements to 
 * accommodate the Dream Console requirements.
 */
public class DreamCheckBoxListComboBox extends MultiSelectListComboBox {
		
		
		/**
		 * @see MultiSelectListComboBox#MultiSelectListComboBox()
		 */
		public DreamCheckBoxListComboBox() {		
		}

		/**
		 * @see MultiSelectListComboBox#MultiSelectListComboBox(Object[])
		 */
		public DreamCheckBoxListComboBox(Object[] objects) {		
			super(objects);
		}

		/**
		 * @see MultiSelectListComboBox#MultiSelectListComboBox(Vector)
		 */
		public DreamCheckBoxListComboBox(Vector<?> objects) {
			super(objects);
		}

		/**
		 * @see MultiSelectListComboBox#MultiSelectListComboBox(ComboBoxModel)
		 */
		public DreamCheckBoxListComboBox(ComboBoxModel model) {		
			super(model);
		}

		/**
		 * @see MultiSelectListComboBox#MultiSelectListComboBox(Object[], Class)
		 */
		public DreamCheckBoxListComboBox(Object[] objects, Class<?> elementType) {
			super(objects, elementType);
		}

		/**
		 * @see MultiSelectListComboBox#MultiSelectListComboBox(Vector, Class)
		 */
		public DreamCheckBoxListComboBox(Vector<?> objects, Class<?> elementType) {
			super(objects, elementType);
		}

		/**
		 * @see MultiSelectListComboBox#MultiSelectListComboBox(ComboBoxModel, Class)
		 */
		public DreamCheckBoxListComboBox(ComboBoxModel model, Class<?> elementType) {
			super(model, elementType);
		}

		/**
		 * The anonymous subclass hooks the panel's list setup so each created list also gets this
		 * combo box's setupList.
		 */
		protected MultiSelectListChooserPanel createListChooserPanel(
				ComboBoxModel dataModel, Class<?> elementType, ConverterContext converterContext) {
			
			return new DreamCheckBoxListChooserPanel(dataModel, elementType, converterContext,
					getDialogOKAction(), getDialogCancelAction()) {
				@Override
				protected void setupList(JList list) {
					super.setupList(list);
					// This runs after the panel's own setup, so the combo's font and selection
					// mode take effect last.
					DreamCheckBoxListComboBox.this.setupList(list);
				}
			};
		}

		/**
		 * Override to support the array equality.
		 */
		@Override
		protected boolean equals(Object object1, Object object2) {
			// Only when both values are non-null arrays does JideSwingUtilities.equals decide.
			// Nulls and non-arrays fall through to the superclass.
			if (object1 != null && object2 != null
					&& object1.getClass().isArray() && object2.getClass().isArray()) {
				// compare the arrays element by element, with strict=true
				return JideSwingUtilities.equals(object1, object2, true);
			}
			return super.equals(object1, object2);
		}

		protected void setupList(final JList list) {
			Font font = getFont();
			// A UIResource font is a look-and-feel default, so only a font set explicitly on the
			// combo box is copied to the list.
			if (font != null && !(font instanceof UIResource))
				list.setFont(font);
			
			// A plain JList gets only the font and no selection syncing.
			if (list instanceof DreamCheckBoxList) {
				// apply the combo box selection mode to the CheckBoxList
				((DreamCheckBoxList) list).getCheckBoxListSelectionModel().setSelectionMode(getSelectionMode());
				((DreamCheckBoxList) list).getCheckBoxListSelectionModel().addListSelectionListener(
						new ListSelectionListener() {
							@Override
							public void valueChanged(ListSelectionEvent e) {
								// This ignores intermediate events while the selection is still
								// adjusting, and it does nothing unless update-on-change is
								// enabled.
								if (!e.getValueIsAdjusting() && isUpdateOnChange()) {
									if (!Boolean.TRUE.equals(list.getClientProperty("PopupPanel.selectedByMouseRollover"))) { // if update caused not by mouse rollover
										Object[] item = ((DreamCheckBoxList) list).getCheckBoxListSelectedValues();
										Object convertedValue = convertArrayType(item);
										// The check is a reference comparison, and a null
										// selection array leaves the editor unchanged.
										if (item != null && getEditor().getItem() != convertedValue) { // only call setItem when needed
											getEditor().setItem(convertedValue);
											getEditor().selectAll(); // select all the text
										}
									}
								}
							}
						}
				);
			}
		}
		
	}
