package com.evreto.commons.types;

public enum ReportType
{
	CONSUMPTIONS,
	ACCUMULATIONS,
	RAWDATA,
	LOGS,
	ILOG
}
