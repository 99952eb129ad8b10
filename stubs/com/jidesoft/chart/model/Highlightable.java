// Stand-in for Highlightable of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

/** A point that can carry a {@link Highlight}. */
public interface Highlightable {

	Highlight getHighlight();

	void setHighlight(Highlight highlight);
}
