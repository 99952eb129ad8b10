/*
 * Stores one FieldDescriptor per container and index for a single device, keyed by a
 * "container:index" string, so a later registration for the same pair replaces the earlier one.
 * Plain registration picks contexts from the type: GenericState subtypes use StateConverter, other
 * enums an EnumConverter context chosen by Context.isUsaMetrics(), and any other class no
 * converter and a "<SimpleName>_LEFT" editor. The enum overloads first register global converters,
 * editors and the type's handler, then fall through to the plain path, which looks the handler up
 * by type.
 */
package com.evreto.dream.console.tracker;

import com.google.common.collect.Maps;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.EnumConverter;
import com.evreto.server.core.GenericState;

import java.util.Map;

import javax.swing.CellEditor;

public class FieldRegistry {
	private Map<String, FieldDescriptor> defaults = Maps.newHashMap();
	private ID did;
	/**
	 * Shared with the owning factory, so handlers registered here are visible to every registry it
	 * creates.
	 */
	private HandlerRegistry handlers;

	public FieldRegistry(ID did, HandlerRegistry handlers) {
		this.did = did;
		this.handlers = handlers;
	}

	public FieldDescriptor getDescriptor(int container, int index) {
		return defaults.get(getKey(container, index));
	}

	public void registerField(int container, int index, Class<?> type) {
		// GenericState is tested before isEnum, so an enum implementing GenericState gets the
		// state converter rather than the enum one.
		if (GenericState.class.isAssignableFrom(type)) {
			registerField(container, index, StateConverter.CONTEXT, new EditorContext(type.getSimpleName(), did), type);
		} else if (type.isEnum()) {
			registerField(container, index, getEnumConverterContext(), new EditorContext(type.getSimpleName(), did), type);
		} else {
			// Example: Float.class gives EditorContext("Float_LEFT"), matching the editor
			// EditorRegistry installs for Float and float.
			registerField(container, index, null, new EditorContext(type.getSimpleName() + "_LEFT"), type);
		}
	}

	public void registerReadOnlyField(int container, int index, Class<?> type) {
		if (GenericState.class.isAssignableFrom(type)) {
			registerField(container, index, StateConverter.CONTEXT, null, type, true);
		} else if (type.isEnum()) {
			registerField(container, index, getEnumConverterContext(), null, type, true);
		} else {
			registerField(container, index, null, null, type, true);
		}
	}

	public void registerField(int container, int index, ConverterContext converter, EditorContext editor, Class<?> type) {
		registerField(container, index, converter, editor, type, false);
	}

	public void registerField(int container, int index, ConverterContext converter, EditorContext editor, Class<?> type, boolean readOnly) {
		// The handler is looked up when the descriptor is built, which is why the enum overloads
		// call registerHandler before reaching here.
		defaults.put(getKey(container, index), new FieldDescriptor(converter, editor, type, handlers.getHandler(type), readOnly));
	}

	private String getKey(int container, int index) {
		// Example: container 3 and index 7 give the key "3:7".
		return String.format("%d:%d", container, index);
	}

	private ConverterContext getEnumConverterContext() {
		// Chosen at registration time, so a change of the metrics setting affects only fields
		// registered afterwards.
		return Context.isUsaMetrics() ? EnumConverter.CONTEXT_US : EnumConverter.CONTEXT;
	}

	public <T extends Enum<T>> void registerReadOnlyField(int container, int index, Class<T> type, FieldValueHandler handler) {
		registerConverter(type);
		handlers.registerHandler(type, handler);
		registerReadOnlyField(container, index, type);
	}

	public <T extends Enum<T>> void registerField(int container, int index, Class<T> type, FieldValueHandler handler) {
		registerConverter(type);
		registerEditor(type);
		handlers.registerHandler(type, handler);
		registerField(container, index, type);
	}

	public <T extends Enum<T>> void registerField(int container, int index, Class<T> type, FieldValueHandler handler, CellEditorFactory factory, EditorContext editor) {
		registerConverter(type);
		registerEditor(type, factory, editor);
		handlers.registerHandler(type, handler);
		registerField(container, index, type);
	}

	public static <T extends Enum<T>> void registerConverter(final Class<T> type) {
		if (GenericState.class.isAssignableFrom(type)) {
			// These registrations go into the global ObjectConverterManager, not into this
			// registry or its device.
			ObjectConverterManager.registerConverter(type, new StateConverter(), StateConverter.CONTEXT);
		} else if (type.isEnum()) {
			// Both the metric and US contexts get a converter, so either setting chosen in
			// getEnumConverterContext finds one.
			ObjectConverterManager.registerConverter(type, new EnumConverter(), EnumConverter.CONTEXT);
			ObjectConverterManager.registerConverter(type, new EnumConverter(), EnumConverter.CONTEXT_US);
		}
	}

	public static <T extends Enum<T>> void registerEditor(final Class<T> type) {
		CellEditorManager.registerEditor(type, new CellEditorFactory() {
			@Override
			public CellEditor create() {
				// The combo box lists every constant of the enum in declaration order.
				return new ListComboBoxCellEditor(type.getEnumConstants(), type);
			}
		}, new EditorContext(type.getSimpleName()));
	}

	public static <T extends Enum<T>> void registerEditor(final Class<T> type, CellEditorFactory factory, EditorContext context) {
		CellEditorManager.registerEditor(type, factory, context);
	}
}
