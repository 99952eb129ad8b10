// Stand-in for com.jidesoft.grid.Property (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

/**
 * One named, typed value shown and edited in a {@link PropertyTable}: column 0 shows its display
 * name, column 1 its value.
 */
public abstract class Property extends ExpandableRow {
	private String name;
	private String description;
	private Class<?> type;
	private String category;
	private boolean editable = true;
	private ConverterContext converterContext;
	private EditorContext editorContext;

	protected Property() {
	}

	protected Property(String name, String description, Class<?> type) {
		this(name, description, type, null);
	}

	protected Property(String name, String description, Class<?> type, String category) {
		this.name = name;
		this.description = description;
		this.type = type;
		this.category = category;
	}

	public abstract Object getValue();

	public abstract void setValue(Object value);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public ConverterContext getConverterContext() {
		return converterContext;
	}

	public void setConverterContext(ConverterContext context) {
		converterContext = context;
	}

	public EditorContext getEditorContext() {
		return editorContext;
	}

	public void setEditorContext(EditorContext context) {
		editorContext = context;
	}

	public Object getValueAt(int columnIndex) {
		return columnIndex == 0 ? getDisplayName() : getValue();
	}

	@Override
	public void setValueAt(Object value, int columnIndex) {
		if (columnIndex == 1)
			setValue(value);
	}

	@Override
	public boolean isCellEditable(int columnIndex) {
		return columnIndex == 1 && isEditable() && !hasChildren();
	}
}
