// Stand-in for DefaultCategoryTickCalculator of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.range.Category;
import com.jidesoft.range.CategoryRange;
import com.jidesoft.range.Range;

import java.util.ArrayList;
import java.util.List;

/** A tick at each category of the range that is in view, reading the category's name. */
public class DefaultCategoryTickCalculator<T> implements TickCalculator<Category<T>> {

	@Override
	public Tick[] calculateTicks(Range<Category<T>> range) {
		List<Tick> ticks = new ArrayList<Tick>();
		if (range instanceof CategoryRange) {
			for (Object o : ((CategoryRange<?>) range).getCategoryValues()) {
				Category<?> c = (Category<?>) o;
				if (c.position() >= range.minimum() && c.position() <= range.maximum())
					ticks.add(new Tick(c.position(), c.getName() != null ? c.getName() : String.valueOf(c.getValue())));
			}
		}
		return ticks.toArray(new Tick[ticks.size()]);
	}
}
