/*
 * Builds a chart model for one object from a list of observations, taking the observation type
 * from the whole list, then adding one time-value point per observation in list order.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
import com.evreto.server.core.data.Observation;

import java.util.List;

public class SimpleChartModel extends AnalysisChartModel {

	public SimpleChartModel (ID objectId, List<Observation> observations){
		super (objectId);
		observationType = AnalysisHelper.getObservationType(observations);
		for (Observation o : observations) {
			addPoint(o.getTime(), o.getValue());
		}		
	}
}
