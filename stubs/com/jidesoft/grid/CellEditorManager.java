// Stand-in for com.jidesoft.grid.CellEditorManager (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/** Registry of cell editor factories by value type and editor context. */
public class CellEditorManager {
	private static final Map<Class<?>, Map<EditorContext, CellEditorFactory>> FACTORIES = new HashMap<Class<?>, Map<EditorContext, CellEditorFactory>>();

	public static synchronized void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
		Class<?> key = CellRendererManager.boxed(type);
		Map<EditorContext, CellEditorFactory> map = FACTORIES.get(key);
		if (map == null)
			FACTORIES.put(key, map = new HashMap<EditorContext, CellEditorFactory>());
		map.put(context == null ? EditorContext.DEFAULT_CONTEXT : context, factory);
	}

	public static void registerEditor(Class<?> type, CellEditorFactory factory) {
		registerEditor(type, factory, null);
	}

	/**
	 * A new editor for the type in that context; falls back to the type's default context, then to
	 * its super types. Null when none is registered.
	 */
	public static synchronized CellEditor getEditor(Class<?> type, EditorContext context) {
		EditorContext ctx = context == null ? EditorContext.DEFAULT_CONTEXT : context;
		for (Class<?> c = CellRendererManager.boxed(type); c != null; c = c.getSuperclass()) {
			Map<EditorContext, CellEditorFactory> map = FACTORIES.get(c);
			if (map == null)
				continue;
			CellEditorFactory factory = map.get(ctx);
			if (factory == null)
				factory = map.get(EditorContext.DEFAULT_CONTEXT);
			if (factory != null) {
				if (factory instanceof ContextSensitiveCellEditorFactory)
					return ((ContextSensitiveCellEditorFactory) factory).create(ctx);
				return factory.create();
			}
		}
		if (type != null && type.isEnum())
			return new ListComboBoxCellEditor(type.getEnumConstants(), type);
		return null;
	}

	public static CellEditor getEditor(Class<?> type) {
		return getEditor(type, null);
	}

	/** Registers the editors of the common value types. */
	public static void initDefaultEditor() {
		registerEditor(String.class, new CellEditorFactory() {
			public CellEditor create() {
				return new DefaultCellEditor(new JTextField());
			}
		});
		registerEditor(String.class, new CellEditorFactory() {
			public CellEditor create() {
				return new PasswordCellEditor();
			}
		}, PasswordCellEditor.CONTEXT);
		CellEditorFactory bool = new CellEditorFactory() {
			public CellEditor create() {
				return new BooleanCheckBoxCellEditor();
			}
		};
		registerEditor(Boolean.class, bool);
		registerEditor(Boolean.class, bool, BooleanCheckBoxCellEditor.CONTEXT);
		registerEditor(Integer.class, new CellEditorFactory() {
			public CellEditor create() {
				return new IntegerCellEditor();
			}
		});
		registerEditor(Long.class, new CellEditorFactory() {
			public CellEditor create() {
				return new LongCellEditor();
			}
		});
		registerEditor(Float.class, new CellEditorFactory() {
			public CellEditor create() {
				return new FloatCellEditor();
			}
		});
		registerEditor(java.awt.Color.class, new CellEditorFactory() {
			public CellEditor create() {
				return new ColorCellEditor();
			}
		});
		registerEditor(Date.class, new CellEditorFactory() {
			public CellEditor create() {
				return new DateCellEditor();
			}
		});
	}
}
