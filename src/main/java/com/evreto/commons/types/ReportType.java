package com.evreto.commons.types;

/**
 * What a report shows; NONE until the user picks one.
 */
public enum ReportType
{
	NONE,
	CONSUMPTIONS,
	ACCUMULATIONS,
	RAWDATA,
	LOGS,
	ILOG
}
