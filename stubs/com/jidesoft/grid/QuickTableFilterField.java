// Stand-in for com.jidesoft.grid.QuickTableFilterField (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * A text field that filters a table model as one types: its display model keeps the rows where
 * some cell contains the text, ignoring case.
 */
public class QuickTableFilterField extends JPanel {
	private final JTextField textField = new JTextField() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (getText().isEmpty() && !hasFocus() && hintText != null) {
				Insets in = getInsets();
				g.setColor(Color.GRAY);
				g.drawString(hintText, in.left + 2, in.top + g.getFontMetrics().getAscent());
			}
		}
	};
	private String hintText;
	private FilterableTableModel displayModel;

	public QuickTableFilterField() {
		super(new BorderLayout());
		add(textField, BorderLayout.CENTER);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				refilter();
			}

			public void removeUpdate(DocumentEvent e) {
				refilter();
			}

			public void changedUpdate(DocumentEvent e) {
				refilter();
			}
		});
	}

	private void refilter() {
		if (displayModel != null)
			displayModel.setFiltersApplied(!textField.getText().trim().isEmpty());
	}

	public JTextField getTextField() {
		return textField;
	}

	public void setHintText(String hint) {
		hintText = hint;
		textField.repaint();
	}

	/** The model to filter; the filtered rows are in {@link #getDisplayTableModel()}. */
	public void setTableModel(TableModel model) {
		displayModel = new FilterableTableModel(model);
		displayModel.addFilter(-1, new AbstractTableFilter<Object>() {
			@Override
			public boolean isValueFiltered(Object value) {
				String text = textField.getText().trim().toLowerCase();
				return value == null || !value.toString().toLowerCase().contains(text);
			}
		});
		refilter();
	}

	public TableModel getDisplayTableModel() {
		return displayModel;
	}
}
