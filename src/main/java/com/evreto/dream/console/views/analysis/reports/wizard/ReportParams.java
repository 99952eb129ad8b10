/*
 * Lets a component receive a report's parameters as an OptionsBag.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.evreto.commons.types.OptionsBag;

public interface ReportParams {
	public void setParams(OptionsBag params);	
}
