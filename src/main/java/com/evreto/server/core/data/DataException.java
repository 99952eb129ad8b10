package com.evreto.server.core.data;

import com.evreto.commons.types.RC;
import com.evreto.server.core.DreamException;

/**
 * Stored data cannot be read, written or queried.
 */
public class DataException extends DreamException {

	public DataException(String message) {
		super(message);
	}

	@Override
	protected int defaultRc() {
		return RC.DATABASE_ERROR;
	}
}
