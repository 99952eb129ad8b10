package com.evreto.dream.console.events;

import com.evreto.dream.console.views.analysis.AnalysisType;

/**
 * Pairs an analysis type with an optional, untyped context object; consumers cast the context
 * themselves.
 */
public class AnalysisDrillContext {
	private AnalysisType analysisType;
	private Object context;

	/**
	 * Context stays null here, so readers of getContext must handle null.
	 */
	public AnalysisDrillContext(AnalysisType analysisType) {
		this.analysisType = analysisType;
		this.context = null;
	}

	public AnalysisDrillContext(AnalysisType analysisType, Object context) {
		this.analysisType = analysisType;
		this.context = context;
	}

	/**
	 * @return the analysisType
	 */
	public AnalysisType getAnalysisType() {
		return analysisType;
	}

	/**
	 * @param analysisType the analysisType to set
	 */
	public void setAnalysisType(AnalysisType analysisType) {
		this.analysisType = analysisType;
	}

	/**
	 * @return the context
	 */
	public Object getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Object context) {
		this.context = context;
	}

}
