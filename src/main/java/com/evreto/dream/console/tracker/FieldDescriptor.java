/*
 * Holds, in final fields, how one image field is shown and edited: its converter and editor
 * contexts, value class, value handler and a read-only flag that defaults to false. A null context
 * means none was set, as for read-only fields, which get no editor.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;

public class FieldDescriptor {
	private final ConverterContext converter;
	private final EditorContext editor;
	private final Class<?> type;
	/**
	 * Despite its name, this holds the handler that reads and writes the field's value.
	 */
	private final FieldValueHandler value;
	private final boolean readOnly;

	public FieldDescriptor(ConverterContext converter, EditorContext editor, Class<?> type, FieldValueHandler value) {
		this(converter, editor, type, value, false);
	}

	public FieldDescriptor(ConverterContext converter, EditorContext editor, Class<?> type, FieldValueHandler value, boolean readOnly) {
		this.converter = converter;
		this.editor = editor;
		this.type = type;
		this.value = value;
		this.readOnly = readOnly;
	}

	public ConverterContext getConverter() {
		return converter;
	}

	public EditorContext getEditor() {
		return editor;
	}

	public Class<?> getType() {
		return type;
	}

	public FieldValueHandler getValue() {
		return value;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
