/*
 * Callbacks that the progress dialog's Abort and background buttons invoke.
 */
package com.evreto.dream.console.actions;

public interface ProgressOperations {

	public void abort();
	
	public void hide();
}
