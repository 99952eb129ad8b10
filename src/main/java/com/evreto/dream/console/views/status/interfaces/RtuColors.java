/*
 * Maps an RTU state to its button's background color. Low battery, communication or interface
 * error, OK and unused each get a fixed color, and any other state falls back to white.
 */
package com.evreto.dream.console.views.status.interfaces;

import com.evreto.controllers.dream.types.RtuState;

import java.awt.Color;

/**
 * RTU cell background colors.
 */
public class RtuColors {
	public final static Color LOWBATT_COLOR = new Color(0xFFFF96);
	public final static Color COMM_ERROR_COLOR = new Color(0xFFCCCC);
	public final static Color COMM_ERROR_LOWBATT_COLOR = new Color(0xFF6A6A);
	public final static Color OK_COLOR = new Color(0xC7F2D2);
	public final static Color DEFAULT_COLOR = Color.WHITE;
	public final static Color UNUSED_COLOR = new Color(0xCCCCCC);
	
	/**
	 * Get RTU color by state.
	 * @param state RTU state
	 * @return color
	 */
	public static Color getRTUColor(RtuState state) {
		// COMM_ERROR and INTF_ERROR share one color. A null state makes this enum switch throw
		// NullPointerException.
		switch (state) {
		case LOWBATT:
			return LOWBATT_COLOR;
		case COMM_ERROR:
		case INTF_ERROR:
			return COMM_ERROR_COLOR;
		case OK:
			return OK_COLOR;
		case UNUSED:
			return UNUSED_COLOR;
		default:
			return DEFAULT_COLOR;
		}
	}
}
