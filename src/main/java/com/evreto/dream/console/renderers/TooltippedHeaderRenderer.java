package com.evreto.dream.console.renderers;

/**
 * A column header that explains its column in a tooltip.
 */
@SuppressWarnings("serial")
public class TooltippedHeaderRenderer extends IconizedTableHeaderRenderer {

	public TooltippedHeaderRenderer(String tooltip) {
		super(null);
		setToolTipText(tooltip);
	}
}
