package com.evreto.dream.console.actions;

/**
 * An action kept for later, such as behind a link in a tooltip, and run by its ID through
 * FutureActions.
 */
public interface FutureAction {

	String getID();

	void execute();
}
