/*
 * Declares one callback that hands an identifier and the new locale to implementing objects.
 */
package com.evreto.dream.console;

import java.util.Locale;

public interface Localizable {
	void handleLocaleChange(String id, Locale locale);
}
