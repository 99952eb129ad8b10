// Stand-in for CategoryAxis of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.range.CategoryRange;

/** An axis over categories, each at its position 1, 2, ...; ticks name them. */
public class CategoryAxis extends Axis {

	public CategoryAxis() {
		this(new CategoryRange<Object>());
	}

	public CategoryAxis(CategoryRange<?> range) {
		super(range);
		setTickCalculator(new DefaultCategoryTickCalculator<Object>());
	}
}
