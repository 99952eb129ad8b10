/*
 * Kinds of analysis tabs; None means no remembered tab.
 */
package com.evreto.dream.console.views.analysis;

public enum AnalysisType {
	None,
	Analog,
	RawData,
	Consumption,
	WaterBalance,
	IrrigationLog;
}
