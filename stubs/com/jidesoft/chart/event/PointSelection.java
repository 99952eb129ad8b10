// Stand-in for PointSelection of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.event;

import com.jidesoft.chart.model.Chartable;

/** The point of a model nearest to a place, its distance in pixels and its index. */
public class PointSelection {

	private final Chartable selected;
	private final double distance;
	private final int index;

	public PointSelection(Chartable selected, double distance, int index) {
		this.selected = selected;
		this.distance = distance;
		this.index = index;
	}

	public Chartable getSelected() {
		return selected;
	}

	public double getDistance() {
		return distance;
	}

	public int getIndex() {
		return index;
	}
}
