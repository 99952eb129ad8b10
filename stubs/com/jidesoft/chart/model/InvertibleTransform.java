// Stand-in for InvertibleTransform of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

/** A mapping of axis values, e.g. to a log scale, and back. */
public interface InvertibleTransform<T> {

	T transform(T value);

	T inverseTransform(T value);
}
