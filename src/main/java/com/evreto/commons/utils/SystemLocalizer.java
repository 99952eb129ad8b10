package com.evreto.commons.utils;

import com.evreto.controllers.dream.model.Condition;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Texts of system messages (events, conditions) from a resource bundle, in any locale. A key the
 * bundle lacks, or a missing bundle, gives the key itself.
 */
public class SystemLocalizer {
	private String bundle = "com/evreto/commons/system";

	/**
	 * @param bundle the bundle's base name, e.g. "com/evreto/commons/system"
	 */
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public String get(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(bundle, locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * The condition's name with its kind, e.g. "Frost (SENSOR_LOWER)" in text of the locale; the
	 * kind alone when the condition has no name.
	 */
	public String localizeCondition(Condition condition, Locale locale) {
		String type = get("enums.ConditionType." + condition.getType(), locale);
		String name = condition.getName();
		return StringUtils.isNotBlank(name) ? String.format("%s (%s)", name, type) : type;
	}
}
