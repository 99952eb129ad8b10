/*
 * Bundles a list of RTU entries with RTU-enabled and error-mode flags. The constructor copies the
 * given collection into a new list, so later changes to the caller's collection do not reach it.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

class RtuStates {
	private List<RtuEntry> entries;
	private boolean errorMode;
	private boolean rtuEnabled;
	
	public RtuStates(Collection<RtuEntry> entries, boolean rtuEnabled, boolean errorMode) {
		this.entries = Lists.newArrayList(entries);
		this.errorMode = errorMode;
		this.rtuEnabled = rtuEnabled;
	}

	/**
	 * @return the entries
	 */
	public Collection<RtuEntry> getEntries() {
		return entries;
	}

	/**
	 * @return the errorMode
	 */
	public boolean isErrorMode() {
		return errorMode;
	}

	/**
	 * @return the rtuEnabled
	 */
	public boolean isRtuEnabled() {
		return rtuEnabled;
	}
}
