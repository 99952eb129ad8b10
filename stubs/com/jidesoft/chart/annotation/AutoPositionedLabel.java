// Stand-in for AutoPositionedLabel of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.annotation;

import java.awt.Color;
import java.awt.Font;

/** A label the chart places itself, e.g. its title or the name of an axis. */
public class AutoPositionedLabel extends ChartLabel {

	public AutoPositionedLabel() {
		super(null);
	}

	public AutoPositionedLabel(String label) {
		super(label);
	}

	public AutoPositionedLabel(String label, Color color, Font font) {
		super(label);
		setColor(color);
		setFont(font);
	}
}
