package com.evreto.server.reports.model;

/**
 * Kinds of report rows: data (or a data row reporting an error) and the total rows.
 */
public enum RowType {
	DATA,
	DATA_ERROR,
	VALVE_TOTAL,
	WM_TOTAL,
	SEASONAL_TOTAL,
	LINE_TOTAL,
	GROUP_TOTAL,
	REPORT_TOTAL
}
