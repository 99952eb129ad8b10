// Stand-in for Highlight of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.model;

/** A named mark on points; a chart draws marked points in the style it keeps for the name. */
public class Highlight {

	private final String name;

	public Highlight(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Highlight && name.equals(((Highlight) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
