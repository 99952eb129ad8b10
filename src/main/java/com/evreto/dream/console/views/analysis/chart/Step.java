/*
 * Holds one step as start and end values for an original series and optionally a compared series,
 * with NaN marking a missing compared value. Starts are read back truncated to long and ends as
 * doubles, and getValue and getStart pick a side by a flag.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.evreto.dream.console.views.analysis.AnalysisHelper;

public class Step {
	private double originalEnd, comparedEnd;
	private double originalStart, comparedStart;

	/**
	 * Without compared values both compared fields are NaN, so hasCompared is false and
	 * getComparedStart returns 0, since Java casts NaN to 0.
	 */
	public Step(double originalStart, double originalEnd) {
		this.originalStart = originalStart;
		this.originalEnd = originalEnd;
		comparedEnd = Double.NaN;
		comparedStart = Double.NaN;
	}

	public Step(double originalStart, double originalEnd, double comparedStart,
			double comparedEnd) {		
		this.originalStart = originalStart;
		this.comparedStart = comparedStart;
		this.originalEnd = originalEnd;
		this.comparedStart = comparedStart;
		this.comparedEnd = comparedEnd;
	}

	/**
	 * @return the original
	 */
	public double getOriginalEnd() {
		return originalEnd;
	}

	/**
	 * @param original
	 *            the original to set
	 */
	public void setOriginalEnd(double original) {
		this.originalEnd = original;
	}

	/**
	 * @return the compared
	 */
	public double getComparedEnd() {
		return comparedEnd;
	}

	/**
	 * @param compared
	 *            the compared to set
	 */
	public void setComparedEnd(double compared) {
		this.comparedEnd = compared;
	}
	
	/**
	 * Truncates toward zero, so getStart(false) returns a whole number even for a fractional
	 * start.
	 */
	public  long getOriginalStart() {
		return (long) originalStart ;
	}
	
	public long getComparedStart() {
		return (long)comparedStart;
	}


	public double getValue(boolean isCompared) {
		if (isCompared){
			return comparedEnd;
		}
		return originalEnd;
	}

	/**
	 * @return if step has compared step
	 */
	public boolean hasCompared() {
		// Only the compared end decides; a compared start alone does not count.
		return !Double.isNaN(this.comparedEnd);
	}

	public double getStart(boolean isCompared) {
		if (isCompared){
			return getComparedStart();
		}
		return getOriginalStart();
	}

	/**
	 * Hashes the raw bit patterns of all four fields, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(comparedEnd);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(comparedStart);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(originalEnd);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(originalStart);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		Step other = (Step) obj;
		// Comparing bit patterns makes two NaN compared values equal, so steps without compared
		// data can match, while 0.0 and -0.0 differ.
		if (Double.doubleToLongBits(comparedEnd) != Double
				.doubleToLongBits(other.comparedEnd)){
			return false;
		}
		if (Double.doubleToLongBits(comparedStart) != Double
				.doubleToLongBits(other.comparedStart)){
			return false;
		}
		if (Double.doubleToLongBits(originalEnd) != Double
				.doubleToLongBits(other.originalEnd)){
			return false;
		}
		if (Double.doubleToLongBits(originalStart) != Double
				.doubleToLongBits(other.originalStart)){
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows only the two ends, each also passed to AnalysisHelper.deviceTime2string after
		// truncation to long; a NaN compared end becomes 0 there.
		return "Step [original=" + originalEnd + " : "
				+ AnalysisHelper.deviceTime2string((long)originalEnd) + ", compared="
				+ comparedEnd + " : "
				+ AnalysisHelper.deviceTime2string((long)comparedEnd) + "]";
	}
}
