/*
 * Extends a date scale area so the header picks a period level and a period width that make the
 * range from start to end fill the available width. setVisiblePeriodsToFit measures each period
 * level at 27 pixels a step, keeps the level that fits, stretches its width to fill the space, and
 * makes it the top visible row. Row height is 30 when several period rows show and 60 for one.
 */
package com.evreto.dream.console.views.plan.program.gantt;

import com.jidesoft.plaf.ScaleAreaUI;
import com.jidesoft.scale.Period;
import com.jidesoft.scale.ScaleArea;
import com.jidesoft.scale.ScaleModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProgramScaleArea extends ScaleArea<Date> {

	@Override
	public Dimension getPreferredPeriodSize() {
		Dimension dim = super.getPreferredPeriodSize();
		if (getVisiblePeriods().size() > 1)
			dim.setSize(dim.getWidth(), 30);
		else
			dim.setSize(dim.getWidth(), 60);

		return dim;
	}

	@Override
	public void setVisiblePeriodsToFit(Date start, Date end, int availableWidth) {
		if (start == null)
			throw new IllegalArgumentException("start should not be null!");
		if (end == null)
			throw new IllegalArgumentException("end should not be null!");

		ScaleModel<Date> scaleModel = getScaleModel();
		if (scaleModel == null)
			return;

		// Only widens the stored range: start moves earlier and end later, never inward.
		if (getStart() == null || scaleModel.getPosition(getStart()) > scaleModel.getPosition(start)) {
			setStart(start);
		}

		if (getEnd() == null || scaleModel.getPosition(getEnd()) < scaleModel.getPosition(end)) {
			setEnd(end);
		}

		long endPosition = scaleModel.getPosition(end);
		List<Period> periods = new ArrayList<Period>(scaleModel.getPeriods());
		int lastFit = periods.size() - 1;
		int fitPeriodCount = (int) getPreferredPeriodSize().width;

		int available = (int) (availableWidth - getPeriodMargin() * 2);

		ScaleAreaUI ui = getUI();
		// Walks from the last period of the model toward the first; each level whose steps cover
		// the range in less than the available width at 27 pixels a step replaces lastFit, and the
		// first that doesn't fit ends the walk.
		for (int i = lastFit; i >= 0; i--) {
			Period period = periods.get(i);
			Date current = start;
			int periodWidth = 27;
			int needed = 0;
			int count = 0;
			do {
				current = (Date) scaleModel.getPeriodEnd(period, current);
				needed += periodWidth;
				count++;
			}
			while (scaleModel.getPosition(current) < endPosition && needed < available);
			if (needed < available) {
				lastFit = i;
				fitPeriodCount = count;
			}
			else {
				break;
			}
		}

		Dimension size;
		if (ui != null) {
			size = ui.getPreferredPeriodSize(periods.get(lastFit));
		}
		else {
			size = getPreferredPeriodSize();
		}

		// calculate a period size which will make the last period fit exactly
		size.width = Math.max(27, available / fitPeriodCount);
		// With 600 pixels available and 10 steps needed, the width becomes 600 / 10 = 60; it never
		// drops below 27.
		setPreferredPeriodSize(size);

		List<Period> current = new ArrayList<Period>(getVisiblePeriods());
		int count = current.size();
		boolean add = true;
		// Drops visible rows that come before lastFit in the model's list and notes whether
		// lastFit is already shown.
		for (Iterator<Period> iter = current.iterator(); iter.hasNext();) {
			Period aScale = iter.next();
			int index = periods.indexOf(aScale);
			if (index < lastFit) {
				iter.remove();
			}
			else if (index == lastFit) {
				add = false;
			}
		}
		// When lastFit is missing it goes to the front, taking a removed row's place or else
		// replacing the first visible row.
		if (add) {
			if (current.size() < count) {
				current.add(0, periods.get(lastFit));
			}
			else {
				current.set(0, periods.get(lastFit));
			}
		}

		setVisiblePeriods(current, false);
	}
}
