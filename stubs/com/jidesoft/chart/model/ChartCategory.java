// Stand-in for ChartCategory of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

import com.jidesoft.range.Category;

/** A category that can be the x of a chart point; its position is its place in its range. */
public class ChartCategory<T> extends Category<T> {

	public ChartCategory(T value) {
		super(value);
	}
}
