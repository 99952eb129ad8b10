/*
 * Declares report delivery: options arrive as an OptionsBag, dispatch pairs a model with a
 * renderer, and predispatch answers per Report.
 */
package com.evreto.server.core;

import com.evreto.commons.types.OptionsBag;
import com.evreto.server.reports.model.ReportModel;
import com.evreto.server.reports.renderers.ReportRenderer;

public interface ReportDispatcher {
	void setOptions(OptionsBag options);
	void dispatch(ReportModel model, ReportRenderer renderer) throws ReportException;
	void dispatchWarning(ReportModel model) throws ReportException;
	boolean predispatch(Report report);
}
