// Stand-in for ColorFactory of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.util;

import java.awt.Color;

/** Colour helpers for charts. */
public class ColorFactory {

	/**
	 * A more intense colour: each channel moves away from the grey level by the given percent,
	 * e.g. 50 turns (150, 100, 50) into (175, 100, 25).
	 */
	public static Color intensify2(Color color, int percent) {
		int grey = (color.getRed() + color.getGreen() + color.getBlue()) / 3;
		return new Color(push(color.getRed(), grey, percent), push(color.getGreen(), grey, percent),
				push(color.getBlue(), grey, percent), color.getAlpha());
	}

	private static int push(int channel, int grey, int percent) {
		return Math.max(0, Math.min(255, channel + (channel - grey) * percent / 100));
	}
}
