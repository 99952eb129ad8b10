// Stand-in for com.jidesoft.grid.PropertyTable (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

/**
 * The table of a {@link PropertyPane}: category rows in bold, read-only values greyed, each
 * property's description as the tool tip.
 */
public class PropertyTable extends TreeTable {
	private static final CellStyle CATEGORY_STYLE = new CellStyle();
	static {
		CATEGORY_STYLE.setFontStyle(Font.BOLD);
		CATEGORY_STYLE.setBackground(new Color(0xE8E8E8));
	}

	public PropertyTable() {
		super(new PropertyTableModel<Property>());
		setSortable(false);
	}

	public PropertyTableModel<?> getPropertyTableModel() {
		return (PropertyTableModel<?>) TableModelWrapperUtils.getActualTableModel(getModel(), PropertyTableModel.class);
	}

	private Property propertyAt(int row) {
		PropertyTableModel<?> m = getPropertyTableModel();
		return m == null ? null : m.getPropertyAt(getActualRowAt(row));
	}

	@Override
	public CellStyle getCellStyleAt(int row, int column) {
		Property p = propertyAt(row);
		if (p != null && p.hasChildren())
			return CATEGORY_STYLE;
		return super.getCellStyleAt(row, column);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		Property p = propertyAt(row);
		c.setEnabled(convertColumnIndexToModel(column) == 0 || p == null || p.hasChildren() || p.isEditable());
		return c;
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		int row = rowAtPoint(event.getPoint());
		Property p = row < 0 ? null : propertyAt(row);
		if (p != null && p.getDescription() != null)
			return "<HTML>" + p.getDescription() + "</HTML>";
		return super.getToolTipText(event);
	}
}
