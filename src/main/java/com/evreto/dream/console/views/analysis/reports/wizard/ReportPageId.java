/*
 * Identify the report wizard's pages; PagesModel maps each to its page and title.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

public enum ReportPageId {
	NAME,
	TYPE,
	TARGET,
	PARAMS,
	SCHEDULE,
	DELIVERY;
}
