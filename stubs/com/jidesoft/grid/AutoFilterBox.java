// Stand-in for com.jidesoft.grid.AutoFilterBox (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.jidesoft.combobox.MultiSelectListChooserPanel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grouper.ObjectGrouper;

/**
 * The filter of one header column: pops up the column's possible values to check; the table's
 * {@link FilterableTableModel} then keeps only rows holding a checked value (all or none checked:
 * no filter).
 */
public class AutoFilterBox extends JPanel {
	private JTable table;
	private int column = -1;
	private Object[] allowed;

	void setColumn(JTable table, int viewColumn) {
		this.table = table;
		this.column = table.convertColumnIndexToModel(viewColumn);
	}

	Object[] getAllowedValues() {
		return allowed;
	}

	private FilterableTableModel filterModel() {
		return table == null ? null : (FilterableTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class);
	}

	/** The panel listing the possible values, the ones the column's filter lets through checked; grouper unused. */
	protected PopupPanel createCheckBoxListChooserPanel(TableModel tableModel, int columnIndex, Object[] possibleValues, ObjectGrouper objectGrouper,
			DefaultComboBoxModel comboBoxModel) {
		PopupPanel chooser = new MultiSelectListChooserPanel(comboBoxModel, null, null, okAction, cancelAction);
		if (tableModel instanceof FilterableTableModel)
			for (AbstractTableFilter f : ((FilterableTableModel) tableModel).getFilters(columnIndex))
				if (f instanceof ValueFilter)
					chooser.setSelectedObject(((ValueFilter) f).allowed.toArray());
		return chooser;
	}

	private JPopupMenu popup;
	private PopupPanel panel;
	private final Action okAction = new AbstractAction("OK") {
		public void actionPerformed(ActionEvent e) {
			popup.setVisible(false);
			Object selected = panel.getSelectedObject();
			apply(selected instanceof Object[] ? (Object[]) selected : selected == null ? new Object[0] : new Object[] { selected });
		}
	};
	private final Action cancelAction = new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent e) {
			popup.setVisible(false);
		}
	};

	/** Shows the values of the column under the header cell. */
	@SuppressWarnings("unchecked")
	void showPopup(AutoFilterTableHeader header, Rectangle cell) {
		FilterableTableModel m = filterModel();
		if (m == null || !m.isColumnAutoFilterable(column))
			return;
		Object[] values = m.getPossibleValues(column, null);
		panel = createCheckBoxListChooserPanel(m, column, values, null, new DefaultComboBoxModel(values));
		popup = new JPopupMenu();
		popup.add(panel);
		popup.show(header, cell.x, cell.y + cell.height);
	}

	private void apply(Object[] values) {
		FilterableTableModel m = filterModel();
		for (AbstractTableFilter f : m.getFilters(column))
			if (f instanceof ValueFilter)
				m.removeFilter(column, f);
		int all = m.getPossibleValues(column, null).length;
		allowed = values.length == 0 || values.length == all ? null : values;
		if (allowed != null)
			m.addFilter(column, new ValueFilter(Arrays.asList(allowed)));
		m.setFiltersApplied(true);
		if (table.getTableHeader() != null)
			table.getTableHeader().repaint();
	}

	/** Hides rows whose value is not among the allowed ones. */
	static class ValueFilter extends AbstractTableFilter<Object> {
		final Collection<Object> allowed;

		ValueFilter(Collection<Object> allowed) {
			this.allowed = allowed;
		}

		@Override
		public boolean isValueFiltered(Object value) {
			return !allowed.contains(value);
		}
	}
}
