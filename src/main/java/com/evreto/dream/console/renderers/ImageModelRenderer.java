/*
 * Draws ImageNode tree nodes using icons and fonts decided by an ImageModel. The model supplies
 * each node's icon, which is recolored with the problem color when the node's device object is in
 * an error state. Nodes the model counts are drawn in bold. Other node types keep the default tree
 * rendering. The fonts are derived from the tree on the first call and then cached.
 */
package com.evreto.dream.console.renderers;

import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.Images;
import com.evreto.server.core.DeviceObject;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

@SuppressWarnings("serial")
public class ImageModelRenderer extends DefaultTreeCellRenderer {

	private ImageModel imageModel;
	
	private Images images;
	
	private Font normalFont, boldFont;
	
	// ===========================================================
	// Construction
	// ===========================================================

	public ImageModelRenderer(ImageModel imageModel) {
		this.imageModel = imageModel;
		images = Context.getImages();
	}
	
	// ===========================================================
	// Implementation of DefaultTreeCellRenderer
	// ===========================================================
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		JLabel cell = (JLabel) super.getTreeCellRendererComponent(tree, value, selected,
				expanded, leaf, row, hasFocus);
		
		// Nodes that are not ImageNodes return the default label unchanged.
		if (!(value instanceof ImageNode))
			return cell;

		ID oid = ((ImageNode) value).getObjectID();

		Icon icon = imageModel.getIcon(value);
		if (icon != null) {
			
			DeviceObject o = Context.getObject(oid);
			// The device object is looked up through the context. An unknown id yields null and
			// leaves the icon unrecolored.
			if (o != null && o.getGenericState().isError())
				icon = images.morph(icon, 16, Colors.ICON_PROBLEM);
			
			cell.setIcon(icon);
		}
		
		cell.setOpaque(false);
		
		cell.setBackground(selected ? getBackgroundSelectionColor() :
			getBackgroundNonSelectionColor());
		
		// The fonts are cached from the tree seen on the first call, so later changes to that
		// tree's font are not picked up.
		if (normalFont == null) {
			normalFont = tree.getFont();
			boldFont = normalFont.deriveFont(Font.BOLD);
		}
		
		cell.setFont(imageModel.isCounted(value) ? boldFont : normalFont);
        return cell;
	}
}
