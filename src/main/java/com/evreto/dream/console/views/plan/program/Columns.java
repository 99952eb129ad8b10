/*
 * Enumerates column identifiers in a fixed order; toColumns returns the constant at a zero-based
 * ordinal, and an out-of-range index throws ArrayIndexOutOfBoundsException.
 */
package com.evreto.dream.console.views.plan.program;

public enum Columns {
	DIRTY,
	ID,
	NAME,
	STATUS,
	COMPLETION,
	PRIORITY,
	SCHEDULE,
	CYCLES,
	CYCLES_LEFT,
	INTERVAL,
	INTERVAL_LEFT,
	COND,
	RSET,
	RSTATE,
	SEQUENCE;

	public static Columns toColumns(int i) {
		return values()[i];
	}
}
