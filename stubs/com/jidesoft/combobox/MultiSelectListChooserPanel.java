// Stand-in for com.jidesoft.combobox.MultiSelectListChooserPanel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.CheckBoxList;

/** A popup panel listing a combo model's entries with check boxes, and OK and Cancel buttons. */
public class MultiSelectListChooserPanel extends PopupPanel {
	protected JButton _okButton;
	protected JButton _cancelButton;
	private final JList list;

	public MultiSelectListChooserPanel(ComboBoxModel dataModel, Class<?> elementType, ConverterContext converterContext, Action okAction,
			Action cancelAction) {
		super(new BorderLayout());
		list = createList(dataModel);
		setupList(list);
		_okButton = new JButton(okAction);
		_cancelButton = new JButton(cancelAction);
		if (_okButton.getText() == null || _okButton.getText().isEmpty())
			_okButton.setText("OK");
		if (_cancelButton.getText() == null || _cancelButton.getText().isEmpty())
			_cancelButton.setText("Cancel");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_okButton);
		buttons.add(_cancelButton);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	protected JList createList(ComboBoxModel dataModel) {
		return new CheckBoxList(dataModel);
	}

	/** Hook to adjust the list once it is made. */
	protected void setupList(JList list) {
	}

	public JList getList() {
		return list;
	}

	/** The checked entries, as an Object[]. */
	@Override
	public Object getSelectedObject() {
		if (list instanceof CheckBoxList)
			return ((CheckBoxList) list).getCheckBoxListSelectedValues();
		return list.getSelectedValuesList().toArray();
	}

	/** Checks the given entries (an Object[] or a single entry); null clears all. */
	@Override
	public void setSelectedObject(Object object) {
		Object[] values = object == null ? new Object[0] : object instanceof Object[] ? (Object[]) object : new Object[] { object };
		if (list instanceof CheckBoxList)
			((CheckBoxList) list).setSelectedObjects(values);
		else {
			List<Object> wanted = Arrays.asList(values);
			List<Integer> idx = new ArrayList<Integer>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (wanted.contains(list.getModel().getElementAt(i)))
					idx.add(i);
			int[] sel = new int[idx.size()];
			for (int i = 0; i < sel.length; i++)
				sel[i] = idx.get(i);
			list.setSelectedIndices(sel);
		}
		super.setSelectedObject(object);
	}
}
