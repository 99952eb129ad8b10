// Stand-in for IdentityTransform of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

/** Leaves axis values as they are. */
public class IdentityTransform implements InvertibleTransform<Double> {

	@Override
	public Double transform(Double value) {
		return value;
	}

	@Override
	public Double inverseTransform(Double value) {
		return value;
	}
}
