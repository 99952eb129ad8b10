// Stand-in for com.jidesoft.grid.ColorCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;

/** Edits a color: the cell turns into a button that opens a color chooser. */
public class ColorCellEditor extends ContextSensitiveCellEditor {
	private final JButton button = new JButton();
	private Color color;

	public ColorCellEditor() {
		button.setBorderPainted(false);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color picked = JColorChooser.showDialog(button, null, color);
				if (picked != null) {
					color = picked;
					stopCellEditing();
				} else
					cancelCellEditing();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		color = value instanceof Color ? (Color) value : null;
		button.setBackground(color);
		return button;
	}

	public Object getCellEditorValue() {
		return color;
	}
}
