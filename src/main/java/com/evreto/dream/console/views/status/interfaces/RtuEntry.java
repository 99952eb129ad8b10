/*
 * Holds one RTU's index, state and error count. The constructor sets them once, and nothing else
 * writes them, since the class exposes only getters.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.evreto.controllers.dream.types.RtuState;

class RtuEntry {
	private int index;
	private RtuState state;
	private int errors;
	
	public RtuEntry(int index, RtuState state, int errors) {
		this.index = index;
		this.state = state;
		this.errors = errors;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the state
	 */
	public RtuState getState() {
		return state;
	}

	/**
	 * @return the errors
	 */
	public int getErrors() {
		return errors;
	}
}
