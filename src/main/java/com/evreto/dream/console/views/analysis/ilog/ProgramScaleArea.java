/*
 * Date scale area that sets its tier height from how many periods are visible and, when asked to
 * fit a date span into a pixel width, picks a period granularity and a period width.
 * setVisiblePeriodsToFit first widens the stored start and end, then measures each scale-model
 * period from the last index down until one no longer fits, and finally swaps that chosen period
 * into the visible tier list.
 */
package com.evreto.dream.console.views.analysis.ilog;

import com.jidesoft.plaf.ScaleAreaUI;
import com.jidesoft.scale.DatePeriod;
import com.jidesoft.scale.DatePeriodConverter;
import com.jidesoft.scale.Period;
import com.jidesoft.scale.ScaleArea;
import com.jidesoft.scale.ScaleModel;
import com.evreto.dream.console.views.analysis.AnalysisHelper;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Specialized scale area for date-based implementation.
 */
public class ProgramScaleArea extends ScaleArea<Date>
{
	@Override
	public void setVisiblePeriods(List<? extends Period> visiblePeriods, boolean setPreferredTierCount)
	{
		super.setVisiblePeriods(visiblePeriods, setPreferredTierCount);
	}

	@Override
	public Dimension getPreferredPeriodSize()
	{
		Dimension dim = super.getPreferredPeriodSize();
		// Several visible tiers get 30 pixels of height each; a single tier gets 60.
		if (getVisiblePeriods().size() > 1)
			dim.setSize(dim.getWidth(), 30);
		else
			dim.setSize(dim.getWidth(), 60);
		return dim;
	}
	
	@Override
	public void setVisiblePeriodsToFit(Date start, Date end, int availableWidth)
	{
		if (start == null)
		{
			throw new IllegalArgumentException("start should not be null!");
		}
		if (end == null)
		{
			throw new IllegalArgumentException("end should not be null!");
		}
		ScaleModel<Date> scaleModel = getScaleModel();
		if (scaleModel != null)
		{
			// The stored span only ever grows: start moves only to an earlier position and end
			// only to a later one.
			if (getStart() == null || scaleModel.getPosition(getStart()) > scaleModel.getPosition(start))
			{
				setStart(start);
			}
			if (getEnd() == null || scaleModel.getPosition(getEnd()) < scaleModel.getPosition(end))
			{
				setEnd(end);
			}
			long endPosition = scaleModel.getPosition(end);

			List<Period> periods = new ArrayList<Period>(scaleModel.getPeriods());
			int lastFit = periods.size() - 1;
			int fitPeriodCount = getPreferredPeriodSize().width;
			int available = availableWidth - getPeriodMargin() * 2;
			
			ScaleAreaUI ui = getUI();
			
			// The loop stops at the first period whose total width overflows, so lastFit ends as
			// the lowest index that still fit.
			for (int i = lastFit; i >= 0; i--)
			{
				Period period = periods.get(i);

				int periodWidth;
				if (ui != null)
				{
					// Day periods are measured with the "EEE, MMM d" label format, so their width
					// reflects that text.
					setPeriodConverter(DatePeriod.DAY_OF_MONTH, new DatePeriodConverter("Day",
							AnalysisHelper.getDateFormat("EEE, MMM d"),
							AnalysisHelper.getDateFormat("EEE, MMM d")));
					periodWidth = ui.getPreferredPeriodSize(period).width;
				}
				else
					periodWidth = getPreferredPeriodSize().width;

				Date current = start;
				int needed = 0;
				int count = 0;
				do
				{
					// Counts periods from start until end is reached or the width runs out. For
					// example, with a 50 px period and 300 px available, it stops after 6 steps
					// with needed equal to 300, which still fits.
					current = scaleModel.getPeriodEnd(period, current);
					needed += periodWidth;
					count++;
				} while (scaleModel.getPosition(current) < endPosition && needed < available);

				if (needed > available)
				{
					break;
				}
				else
				{
					fitPeriodCount = count;
					lastFit = i;
				}
			}

			Dimension size;
			if (ui != null)
			{
				size = ui.getPreferredPeriodSize(periods.get(lastFit));
			}
			else
			{
				size = getPreferredPeriodSize();
			}
			// For example, 300 px over 6 periods gives 50 px each, with a floor of 4 px.
			size.width = Math.max(4, available / fitPeriodCount);
			setPreferredPeriodSize(size);

			List<Period> current = new ArrayList<Period>(getVisiblePeriods());
			int count = current.size();
			boolean add = true;
			for (Iterator<Period> iter = current.iterator(); iter.hasNext();)
			{
				Period period = iter.next();
				int index = periods.indexOf(period);
				// Tiers below the chosen index are dropped, and add is cleared when the chosen
				// period is already visible.
				if (index < lastFit)
				{
					iter.remove();
				}
				else if (index == lastFit)
				{
					add = false;
				}
			}
			if (add)
			{
				// If a tier was removed, the chosen period is inserted in front; otherwise it
				// replaces the first tier.
				if (current.size() < count)
				{
					current.add(0, periods.get(lastFit));
				}
				else
				{
					current.set(0, periods.get(lastFit));
				}
			}
			setVisiblePeriods(current, false);
		}
	}
}
