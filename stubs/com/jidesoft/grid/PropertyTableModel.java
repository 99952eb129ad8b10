// Stand-in for com.jidesoft.grid.PropertyTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.jidesoft.converter.ConverterContext;

/** The properties as a two-column tree table, grouped under a row per category. */
public class PropertyTableModel<T extends Property> extends TreeTableModel<Property> implements ContextSensitiveTableModel {

	/** The row heading the properties of one category. */
	private static class CategoryProperty extends Property {
		CategoryProperty(String name) {
			super(name, null, String.class, null);
			setEditable(false);
		}

		public Object getValue() {
			return null;
		}

		public void setValue(Object value) {
		}
	}

	public PropertyTableModel() {
		this(new ArrayList<T>());
	}

	public PropertyTableModel(List<T> properties) {
		List<Property> top = new ArrayList<Property>();
		Map<String, CategoryProperty> categories = new LinkedHashMap<String, CategoryProperty>();
		for (T p : properties) {
			if (p.getCategory() == null) {
				top.add(p);
				continue;
			}
			CategoryProperty c = categories.get(p.getCategory());
			if (c == null) {
				categories.put(p.getCategory(), c = new CategoryProperty(p.getCategory()));
				top.add(c);
			}
			c.addChild(p);
		}
		setOriginalRows(top);
	}

	public Property getPropertyAt(int row) {
		return getRowAt(row);
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Name" : "Value";
	}

	public ConverterContext getConverterContextAt(int row, int column) {
		Property p = getRowAt(row);
		return column == 1 && p != null ? p.getConverterContext() : null;
	}

	public EditorContext getEditorContextAt(int row, int column) {
		Property p = getRowAt(row);
		return column == 1 && p != null ? p.getEditorContext() : null;
	}

	public Class<?> getCellClassAt(int row, int column) {
		Property p = getRowAt(row);
		return column == 1 && p != null && p.getType() != null ? p.getType() : String.class;
	}
}
