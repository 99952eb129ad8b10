package com.evreto.dream.console;

/**
 * Is this object disposable - should it be destroyed to conserve system resources?
 *
 */
public interface Disposable {
	/**
	 * Releases the resources this object holds, to conserve system resources.
	 */
	void dispose();
}
