// Stand-in for com.jidesoft.grid.CellRendererManager (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/** Registry of cell renderers by value type and editor context. */
public class CellRendererManager {
	private static final Map<Class<?>, Map<EditorContext, TableCellRenderer>> RENDERERS = new HashMap<Class<?>, Map<EditorContext, TableCellRenderer>>();

	static Class<?> boxed(Class<?> type) {
		if (type == null || !type.isPrimitive())
			return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == boolean.class) return Boolean.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return type;
	}

	public static synchronized void registerRenderer(Class<?> type, TableCellRenderer renderer, EditorContext context) {
		Class<?> key = boxed(type);
		Map<EditorContext, TableCellRenderer> map = RENDERERS.get(key);
		if (map == null)
			RENDERERS.put(key, map = new HashMap<EditorContext, TableCellRenderer>());
		map.put(context == null ? EditorContext.DEFAULT_CONTEXT : context, renderer);
	}

	public static void registerRenderer(Class<?> type, TableCellRenderer renderer) {
		registerRenderer(type, renderer, null);
	}

	/** The renderer for the type in that context, else its default one, else its super types'. */
	public static synchronized TableCellRenderer getRenderer(Class<?> type, EditorContext context) {
		EditorContext ctx = context == null ? EditorContext.DEFAULT_CONTEXT : context;
		for (Class<?> c = boxed(type); c != null; c = c.getSuperclass()) {
			Map<EditorContext, TableCellRenderer> map = RENDERERS.get(c);
			if (map == null)
				continue;
			TableCellRenderer r = map.get(ctx);
			if (r == null)
				r = map.get(EditorContext.DEFAULT_CONTEXT);
			if (r != null)
				return r;
		}
		return null;
	}

	public static TableCellRenderer getRenderer(Class<?> type) {
		return getRenderer(type, null);
	}

	/** Registers number renderers and a check box for booleans edited by check box. */
	public static void initDefaultRenderer() {
		registerRenderer(Integer.class, new NumberCellRenderer());
		registerRenderer(Long.class, new NumberCellRenderer());
		registerRenderer(Float.class, new NumberCellRenderer());
		registerRenderer(Double.class, new NumberCellRenderer());
		registerRenderer(Boolean.class, new CheckBoxRenderer(), BooleanCheckBoxCellEditor.CONTEXT);
		registerRenderer(String.class, new ContextSensitiveCellRenderer() {
			@Override
			protected void setValue(Object value) {
				setText(value == null ? "" : value.toString().replaceAll(".", "*"));
			}
		}, PasswordCellEditor.CONTEXT);
	}

	static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
		CheckBoxRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(false);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			setSelected(Boolean.TRUE.equals(value));
			return this;
		}
	}
}
