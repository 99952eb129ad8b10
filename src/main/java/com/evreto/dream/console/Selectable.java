package com.evreto.dream.console;

// having able object to accept selection interface
public interface Selectable {

	/**
	 * The argument is an int row index, despite its name.
	 */
	void selectRow (int object);
}
