/*
 * Registers cell editors and converters with the JIDE managers under named contexts that
 * FieldRegistry and the field containers refer to. The "_LEFT" editor contexts match the names
 * FieldRegistry builds from a type's simple name for plain fields. Every registration covers both
 * the boxed and the primitive class. All work happens in the constructor, so creating an instance
 * is what installs them.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.FloatCellEditor;
import com.jidesoft.grid.IntegerCellEditor;
import com.jidesoft.grid.LongCellEditor;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.console.editors.HmEditor;
import com.evreto.dream.console.editors.HmsEditor;
import com.evreto.dream.console.editors.MsEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.swing.CellEditor;
import javax.swing.SwingConstants;

public class EditorRegistry {
	public EditorRegistry() {
		// HMS_LEFT, MS_LEFT and HM_LEFT are not produced by FieldRegistry's type-name rule; a
		// field gets one of them only by passing that EditorContext itself.
		registerEditor(new ArrayList<>(Arrays.asList(Long.class, Long.TYPE)), new EditorContext("HMS_LEFT"), new CellEditorFactory() {
			@Override
			public CellEditor create() {
				return new HmsEditor(SwingConstants.LEFT);
			}
		});

		registerEditor(new ArrayList<>(Arrays.asList(Long.class, Long.TYPE)), new EditorContext("MS_LEFT"), new CellEditorFactory() {
			@Override
			public CellEditor create() {
				return new MsEditor(SwingConstants.LEFT);
			}
		});

		registerEditor(new ArrayList<>(Arrays.asList(Long.class, Long.TYPE)), new EditorContext("HM_LEFT"), new CellEditorFactory() {
			@Override
			public CellEditor create() {
				return new HmEditor(SwingConstants.LEFT);
			}
		});

		// Example: registerField(container, index, Long.class) builds new
		// EditorContext("Long_LEFT"), which selects this editor.
		registerEditor(new ArrayList<>(Arrays.asList(Long.class, Long.TYPE)), new EditorContext("Long_LEFT"), new CellEditorFactory() {
			@Override
			public CellEditor create() {
				LongCellEditor editor = new LongCellEditor() {
					@Override
					protected void customizeTextField() {
						// Removes the text field's border and aligns its text left; the Float and
						// Integer editors below do the same.
						_textField.setBorder(null);
						_textField.setHorizontalAlignment(SwingConstants.LEFT);
					}
				};
				return editor;
			}
		});

		registerEditor(new ArrayList<>(Arrays.asList(Float.class, Float.TYPE)), new EditorContext("Float_LEFT"), new CellEditorFactory() {
			@Override
			public CellEditor create() {
				FloatCellEditor editor = new FloatCellEditor() {
					@Override
					protected void customizeTextField() {
						_textField.setBorder(null);
						_textField.setHorizontalAlignment(SwingConstants.LEFT);
					}
				};
				return editor;
			}
		});

		// Integer fields registered by the plain rule use "Integer_LEFT"; read-only integer fields
		// get no editor context and never reach this editor.
		registerEditor(new ArrayList<>(Arrays.asList(Integer.class, Integer.TYPE)), new EditorContext("Integer_LEFT"), new CellEditorFactory() {
			@Override
			public CellEditor create() {
				IntegerCellEditor editor = new IntegerCellEditor() {
					@Override
					protected void customizeTextField() {
						_textField.setBorder(null);
						_textField.setHorizontalAlignment(SwingConstants.LEFT);
					}
				};
				return editor;
			}
		});

		// Values are seconds; the user object holds the time zone
		registerConverter(new ArrayList<>(Arrays.asList(Long.class, Long.TYPE)), new ConverterContext("SecondsDateTime"), new OneWayConverter() {
			@Override
			public String toString(Object obj, ConverterContext ctx) {
				if (obj == null) {
					return "";
				}

				if (obj instanceof Long) {
					// Seconds are multiplied by 1000 to give milliseconds, e.g. 60 becomes 60000;
					// a primitive long arrives boxed as a Long, and any other object falls back to
					// toString.
					return Utils.time2string("DD-MM-YY hh:mm:ss", (Long)obj * 1000L, (TimeZone)ctx.getUserObject());
				}
				return obj.toString();
			}
		});

		// YesNoConverter supplies its own context constant.
		registerConverter(new ArrayList<>(Arrays.asList(Long.class, Long.TYPE)), YesNoConverter.CONTEXT, new YesNoConverter());
	}

	private void registerEditor(List<Class<?>> classes, EditorContext context, CellEditorFactory factory) {
		// Registers the same factory under each class so boxed and primitive values both find it.
		for (Class<?> aClass : classes) {
			CellEditorManager.registerEditor(aClass, factory, context);
		}
	}

	private void registerConverter(List<Class<?>> classes, ConverterContext context, ObjectConverter converter) {
		for (Class<?> aClass : classes) {
			ObjectConverterManager.registerConverter(aClass, converter, context);
		}
	}
}
