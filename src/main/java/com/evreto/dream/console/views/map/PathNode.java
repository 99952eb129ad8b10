/*
 * A path node that saves the common node data through NodeHelper.saveNode, then stroke and fill
 * colours, stroke width and path segments, and loads them back from the same node element in the
 * same groups.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.utils.IMemento;
import com.evreto.server.core.Memento;

import java.awt.BasicStroke;
import java.awt.Color;

public class PathNode extends ExtendedPath.Double implements Memento {

	@Override
	public void load(IMemento parent) {
		NodeHelper.loadNode(this, parent);
		// Save omits "rgb" or "fillrgb" when the paint is null, so a missing key restores null;
		// Color(rgb, true) keeps the alpha that getRGB packed in.
		Integer rgb = parent.getInteger("rgb");
		if (rgb != null) {
			this.setStrokePaint(new Color(rgb, true));
		} else {
			this.setStrokePaint(null);
		}
		rgb = parent.getInteger("fillrgb");
		if (rgb != null) {
			this.setPaint(new Color(rgb, true));
		} else {
			this.setPaint(null);
		}
		float width = parent.getFloat("width");
		this.setStroke(new BasicStroke(width));
		NodeHelper.loadPathPoints(this, parent);
	}

	@Override
	public void save(IMemento parent) {
		createMememto(parent);
	}


	
	protected IMemento createMememto(IMemento parent) {
		IMemento node = NodeHelper.saveNode(this, parent, "node");
		
		/* save line properties */
		
		Color color = (Color)this.getStrokePaint();		
		if (color != null) {
			node.putInteger("rgb", color.getRGB());
		}
		
		color = (Color)this.getPaint();		
		if (color != null) {
			node.putInteger("fillrgb", color.getRGB());
		}	
		
		// Only the line width of the BasicStroke is stored, so load rebuilds the stroke with
		// BasicStroke's default caps, joins and no dash.
		BasicStroke stroke = (BasicStroke)this.getStroke();
		float width = stroke.getLineWidth();
		node.putFloat("width", width);

		/* save line points */
		NodeHelper.savePathPoints(this, node);

		return node;

	}

}
