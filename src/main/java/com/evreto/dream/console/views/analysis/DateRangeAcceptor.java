package com.evreto.dream.console.views.analysis;

import com.jidesoft.range.TimeRange;

/**
 * Receives the time range chosen in a DateRangeSelectionPanel.
 */
public interface DateRangeAcceptor
{
	/**
	 * notification callback to handle selection changes
	 * @param period the selected time range
	 */
	void handleDateRangeSelection(TimeRange period);
}
