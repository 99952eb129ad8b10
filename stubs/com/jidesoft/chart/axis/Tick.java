// Stand-in for Tick of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

/** A mark on an axis at a position, with its text; major ticks get a grid line. */
public class Tick {

	private final double position;
	private final String label;
	private boolean major = true;

	public Tick(double position, String label) {
		this.position = position;
		this.label = label;
	}

	/** An unlabelled tick. */
	public Tick(double position, boolean major) {
		this(position, "");
		this.major = major;
	}

	public double getPosition() {
		return position;
	}

	public String getLabel() {
		return label;
	}

	public boolean isMajor() {
		return major;
	}

	public void setMajor(boolean major) {
		this.major = major;
	}
}
