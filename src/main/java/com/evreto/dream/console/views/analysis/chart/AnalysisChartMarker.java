package com.evreto.dream.console.views.analysis.chart;

import com.evreto.commons.types.ID;

/**
 * Marks various types of elements within the analysis chart.
 */
public interface AnalysisChartMarker {

	/**
	 * Returns the identifier of the sensor the marked element belongs to.
	 */
	ID getSensorId();

}
