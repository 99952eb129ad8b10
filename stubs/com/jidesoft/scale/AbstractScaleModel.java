// Stand-in for AbstractScaleModel of the JIDE gantt/scale library (commercial, not served here).
package com.jidesoft.scale;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A scale model with a default span and its periods, given from the smallest to the largest.
 */
public abstract class AbstractScaleModel<T> implements ScaleModel<T>, Serializable {

	private final T defaultStart;
	private final T defaultEnd;
	private final List<Period> periods;

	public AbstractScaleModel(T defaultStart, T defaultEnd, Period... periods) {
		this.defaultStart = defaultStart;
		this.defaultEnd = defaultEnd;
		this.periods = Collections.unmodifiableList(Arrays.asList(periods));
	}

	/** The span shown until a scale area is given one. */
	public T getDefaultStart() {
		return defaultStart;
	}

	public T getDefaultEnd() {
		return defaultEnd;
	}

	@Override
	public List<Period> getPeriods() {
		return periods;
	}
}
