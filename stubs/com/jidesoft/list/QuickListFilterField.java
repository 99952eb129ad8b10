// Stand-in for com.jidesoft.list.QuickListFilterField (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.list;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** A text field whose display list model keeps the entries of a list model containing its text. */
public class QuickListFilterField extends JPanel {
	private final JTextField textField = new JTextField();
	private final FilteredListModel display = new FilteredListModel();
	private ListModel source;

	public QuickListFilterField() {
		super(new BorderLayout());
		add(textField, BorderLayout.CENTER);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				display.refilter();
			}

			public void removeUpdate(DocumentEvent e) {
				display.refilter();
			}

			public void changedUpdate(DocumentEvent e) {
				display.refilter();
			}
		});
	}

	public JTextField getTextField() {
		return textField;
	}

	public void setListModel(ListModel model) {
		if (source != null)
			source.removeListDataListener(display);
		source = model;
		model.addListDataListener(display);
		display.refilter();
	}

	public ListModel getDisplayListModel() {
		return display;
	}

	private class FilteredListModel extends AbstractListModel implements ListDataListener {
		private final List<Object> shown = new ArrayList<Object>();

		void refilter() {
			shown.clear();
			String text = textField.getText().trim().toLowerCase();
			for (int i = 0; source != null && i < source.getSize(); i++) {
				Object o = source.getElementAt(i);
				if (text.isEmpty() || (o != null && o.toString().toLowerCase().contains(text)))
					shown.add(o);
			}
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
		}

		public int getSize() {
			return shown.size();
		}

		public Object getElementAt(int index) {
			return shown.get(index);
		}

		public void intervalAdded(ListDataEvent e) {
			refilter();
		}

		public void intervalRemoved(ListDataEvent e) {
			refilter();
		}

		public void contentsChanged(ListDataEvent e) {
			refilter();
		}
	}
}
