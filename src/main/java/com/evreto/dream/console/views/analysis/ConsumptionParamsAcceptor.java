/*
 * Receives a chosen time range together with a consumption rate.
 */
package com.evreto.dream.console.views.analysis;

import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.Rate;

public interface ConsumptionParamsAcceptor {
	void setRangeAndRate(TimeRange range, Rate rate);
}
