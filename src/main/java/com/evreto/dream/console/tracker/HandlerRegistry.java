/*
 * Maps value classes to FieldValueHandler objects. The map is seeded at construction with handlers
 * for String, Boolean, and both forms of long, float and int. A later registerHandler call for the
 * same class replaces the existing entry. Every default handler writes the value to the ImageField
 * and saves it at once; the subclasses differ only in which typed getter they use to read it back.
 */
package com.evreto.dream.console.tracker;

import com.google.common.collect.Maps;
import com.evreto.commons.idd.ImageField;
import com.evreto.dream.console.actions.SaveFieldsAction;

import java.util.Map;

public class HandlerRegistry {

	private Map<Class<?>, FieldValueHandler> cache = Maps.newHashMap();

	public HandlerRegistry() {
		initDefaultHandlers();
	}

	/**
	 * Returns null for an unregistered class. Lookup uses the exact class, so a subclass does not
	 * match its parent's entry.
	 */
	public FieldValueHandler getHandler(Class<?> clazz) {
		return cache.get(clazz);
	}

	public void registerHandler(Class<?> clazz, FieldValueHandler handler) {
		cache.put(clazz, handler);
	}

	private void initDefaultHandlers() {
		registerHandler(String.class, new DefaultHandler());
		registerHandler(Boolean.class, new DefaultHandler());

		// One handler instance is shared by the boxed and primitive class, so either declared type
		// resolves to the same behaviour. Boolean gets no primitive entry.
		FieldValueHandler handler = new LongHandler();
		registerHandler(Long.class, handler);
		registerHandler(long.class, handler);

		handler = new FloatHandler();
		registerHandler(Float.class, handler);
		registerHandler(float.class, handler);

		handler = new IntegerHandler();
		registerHandler(Integer.class, handler);
		registerHandler(int.class, handler);
	}

	class DefaultHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField ifield, Object value) {
			ifield.setValue(value);
			// Each set is persisted on its own, immediately after the field changes.
			new SaveFieldsAction(ifield, null).execute();
		}

		@Override
		public Object getValue(ImageField ifield) {
			return ifield.getValue();
		}
	}

	class IntegerHandler extends DefaultHandler {
		@Override
		public Object getValue(ImageField ifield) {
			return ifield.getIntValue();
		}
	}

	class LongHandler extends DefaultHandler {
		@Override
		public Object getValue(ImageField ifield) {
			return ifield.getLongValue();
		}
	}

	class FloatHandler extends DefaultHandler {
		@Override
		public Object getValue(ImageField ifield) {
			return ifield.getFloatValue();
		}
	}
}
