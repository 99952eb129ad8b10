// Stand-in for com.jidesoft.grid.DefaultTableModelWrapper (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import com.jidesoft.converter.ConverterContext;

/**
 * A view of another table model through a row mapping (and, for subsets, a column mapping).
 * Subclasses fill the mapping in {@link #reindex()}; null means one-to-one.
 */
public class DefaultTableModelWrapper extends AbstractTableModel implements TableModelListener, ContextSensitiveTableModel, StyleModel {
	protected TableModel _model;
	/** View row to actual row, or null for all rows in order. */
	protected int[] _indexes;
	/** View column to actual column, or null for all columns. */
	protected int[] _columns;

	public DefaultTableModelWrapper(TableModel model) {
		_model = model;
		model.addTableModelListener(this);
	}

	public TableModel getActualModel() {
		return _model;
	}

	/** Recomputes {@link #_indexes} from the actual model. */
	protected void reindex() {
	}

	public int getActualRowAt(int row) {
		if (_indexes == null)
			return row;
		return row >= 0 && row < _indexes.length ? _indexes[row] : -1;
	}

	/** The view row showing an actual row, or -1 when it is not shown. */
	public int getVisualRowAt(int actualRow) {
		if (_indexes == null)
			return actualRow;
		for (int i = 0; i < _indexes.length; i++)
			if (_indexes[i] == actualRow)
				return i;
		return -1;
	}

	public int getActualColumnAt(int column) {
		return _columns == null ? column : column >= 0 && column < _columns.length ? _columns[column] : -1;
	}

	int getVisualColumnAt(int actualColumn) {
		if (_columns == null)
			return actualColumn;
		for (int i = 0; i < _columns.length; i++)
			if (_columns[i] == actualColumn)
				return i;
		return -1;
	}

	public void tableChanged(TableModelEvent e) {
		int[] before = _indexes == null ? null : _indexes.clone();
		reindex();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else if (before != null && e.getType() == TableModelEvent.UPDATE && Arrays.equals(before, _indexes)) {
			// Same rows in the same order: only values changed, so the selection stays.
			if (e.getFirstRow() != e.getLastRow()) {
				if (getRowCount() > 0)
					fireTableRowsUpdated(0, getRowCount() - 1);
			} else if (getVisualRowAt(e.getFirstRow()) >= 0)
				fireTableRowsUpdated(getVisualRowAt(e.getFirstRow()), getVisualRowAt(e.getFirstRow()));
		} else if (before == null && _indexes == null) {
			int col = e.getColumn() == TableModelEvent.ALL_COLUMNS ? e.getColumn() : getVisualColumnAt(e.getColumn());
			if (col == -1 && e.getColumn() != TableModelEvent.ALL_COLUMNS)
				return;
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), col, e.getType()));
		} else
			fireTableDataChanged();
	}

	public int getRowCount() {
		return _indexes == null ? _model.getRowCount() : _indexes.length;
	}

	public int getColumnCount() {
		return _columns == null ? _model.getColumnCount() : _columns.length;
	}

	@Override
	public String getColumnName(int column) {
		return _model.getColumnName(getActualColumnAt(column));
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return _model.getColumnClass(getActualColumnAt(column));
	}

	public Object getValueAt(int row, int column) {
		return _model.getValueAt(getActualRowAt(row), getActualColumnAt(column));
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return _model.isCellEditable(getActualRowAt(row), getActualColumnAt(column));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		_model.setValueAt(value, getActualRowAt(row), getActualColumnAt(column));
	}

	public ConverterContext getConverterContextAt(int row, int column) {
		return _model instanceof ContextSensitiveTableModel
				? ((ContextSensitiveTableModel) _model).getConverterContextAt(getActualRowAt(row), getActualColumnAt(column)) : null;
	}

	public EditorContext getEditorContextAt(int row, int column) {
		return _model instanceof ContextSensitiveTableModel
				? ((ContextSensitiveTableModel) _model).getEditorContextAt(getActualRowAt(row), getActualColumnAt(column)) : null;
	}

	public Class<?> getCellClassAt(int row, int column) {
		return _model instanceof ContextSensitiveTableModel
				? ((ContextSensitiveTableModel) _model).getCellClassAt(getActualRowAt(row), getActualColumnAt(column)) : getColumnClass(column);
	}

	public CellStyle getCellStyleAt(int row, int column) {
		return _model instanceof StyleModel ? ((StyleModel) _model).getCellStyleAt(getActualRowAt(row), getActualColumnAt(column)) : null;
	}

	public boolean isCellStyleOn() {
		return _model instanceof StyleModel && ((StyleModel) _model).isCellStyleOn();
	}

	/** The actual model's span at a cell, in this model's coordinates; none while rows are remapped. */
	CellSpan getCellSpanAt(int row, int column) {
		if (_indexes != null)
			return null;
		int col = getActualColumnAt(column);
		CellSpan s = null;
		if (_model instanceof DefaultSpanTableModel) {
			if (((DefaultSpanTableModel) _model).isCellSpanOn())
				s = ((DefaultSpanTableModel) _model).getCellSpanAt(row, col);
		} else if (_model instanceof DefaultTableModelWrapper)
			s = ((DefaultTableModelWrapper) _model).getCellSpanAt(row, col);
		if (s == null)
			return null;
		int c = getVisualColumnAt(s.getColumn());
		return c < 0 ? null : c == s.getColumn() ? s : new CellSpan(s.getRow(), c, s.getRowSpan(), s.getColumnSpan());
	}
}
