/*
 * A map text label, drawn by its PHtmlView parent and tagged with the "note" node style, that
 * writes itself into a memento tree and rebuilds itself from one. save stores the shared node
 * data, then the text, the text colour as an RGB integer and a "font" child holding name, size and
 * style; load reads the same keys back and passes them through the three-argument init.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.IMemento;
import com.evreto.server.core.Memento;

import edu.umd.cs.piccolo.nodes.PHtmlView;

import java.awt.Color;
import java.awt.Font;

/**
 * a text label node on the map.
 * it is a {@link PHtmlView} with the <code>nodeStyle</code> attribute set to "note".
 */
public class LabelNode extends PHtmlView implements Memento {
	
	public LabelNode() {
		super();
	}

	/**
	 * perform label construction 
	 */
	public void init(String text) {
		// Falls back to the map's default label font (Dialog, plain, 22 points) and black text.
		init(text, MapConsts.DEFAULT_LABEL_FONT, MapConsts.DEFAULT_LABEL_COLOR);
	}

	/**
	 * perform label construction 
	 */
	public void init(String text,  Font font, Color color) {
		setFont(font);
		setTextColor(color);
		setText(text);
		addAttribute("nodeStyle", "note");
	}

	@Override
	public void load(IMemento parent) {
		
		NodeHelper.loadNode(this, parent);
		
		IMemento fontMemento = parent.getChild("font");
		
		init(parent.getString("text"), 
				new Font(fontMemento.getString("name"), 
						 fontMemento.getInteger("style").intValue(), 
						 fontMemento.getInteger("size").intValue()), 
				 new Color(parent.getInteger("rgb").intValue()));
		
	}

	@Override
	public void save(IMemento parent) {

		IMemento node = NodeHelper.saveNode(this, parent, "node"); 
		
		node.putString("text", getText());
		node.putInteger("rgb", getTextColor().getRGB());
		IMemento fontMemento = node.createChild("font");
		Font font = getFont();
		fontMemento.putString("name", font.getName());
		fontMemento.putInteger("size", font.getSize());
		fontMemento.putInteger("style", font.getStyle());

		
	}

}
