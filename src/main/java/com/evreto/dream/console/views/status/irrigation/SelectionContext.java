package com.evreto.dream.console.views.status.irrigation;

/**
 * Selected context.
 */
public enum SelectionContext {
	/** No context */
	NONE,		
	/** Line context */
	LINE,
	/** Target context */
	TARGET
}
