package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.nodes.PHtmlView;

import java.awt.Color;
import java.awt.Font;

/**
 * An HTML text node, used for the labels of the map and of the sequence diagrams.
 */
public class HtmlView extends PHtmlView {

	public HtmlView() {
		super();
	}

	public HtmlView(String text) {
		super(text);
	}

	public HtmlView(String text, Font font, Color textColor) {
		super(text, font, textColor);
	}
}
