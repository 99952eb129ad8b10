package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PText;

import java.awt.Image;

//wrapper node that contains an image at the left side and a text after it.

class LabelWithIconNode extends PNode {
	
	private PImage imageNode;
	private PText 	textNode;

	public LabelWithIconNode(Image graphic, String text) {
		imageNode = new PImage(graphic);
		textNode = new PText(text);
		addChild(imageNode);
		addChild(textNode);
	}
	
	public void setText(String str) {
		textNode.setText(str);
	}

	@Override
	protected void layoutChildren() {
		// The text starts right after the image width, e.g. a 16 pixel wide icon puts the text at
		// x 16. Both children share the top edge at y 0.
		textNode.setOffset(imageNode.getWidth(), 0);
	}
	   
	
}
