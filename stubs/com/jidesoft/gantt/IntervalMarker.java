// Stand-in for IntervalMarker of the JIDE gantt library (commercial, not served here).
package com.jidesoft.gantt;

import java.awt.Color;

/**
 * Shades the part of a gantt chart between two instants (a line when they are equal).
 */
public class IntervalMarker<T> {

	private final Color color;
	private final T start, end;

	public IntervalMarker(Color color, T start, T end) {
		this.color = color;
		this.start = start;
		this.end = end;
	}

	public Color getColor() {
		return color;
	}

	public T getStartInstant() {
		return start;
	}

	public T getEndInstant() {
		return end;
	}
}
