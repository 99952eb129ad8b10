/*
 * Builds the fixed list of drawing tools shown in the map palette, each pairing a localized label,
 * an icon no larger than 32 pixels and a style key. The list is filled once in the constructor and
 * then served read-only through the Swing list-model methods, so list indexes follow the order
 * items are added. The style keys are the same strings that the map serializer uses as its
 * node-style keys.
 */
package com.evreto.dream.console.views.map;

import com.google.common.collect.Lists;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;

public class MapPaletteModel extends AbstractListModel {
	
	List<String> data = Lists.newArrayList();
	
	List<MapPaletteItem> items = Lists.newArrayList();
	
	/**
	 * Items are added in a fixed order, so index 0 is always the rectangle tool and the last index
	 * the polygon tool.
	 */
	public MapPaletteModel() {
		Localizer i18n = Context.getLocalizer();
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.rectangle"), getSmallImage("/icons/map/rectangle.png"), "rect"));
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.ellipse"), getSmallImage("/icons/map/ellipse.png"), "ellipse"));
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.note"), getSmallImage("/icons/map/text.png"), "styledNote"));
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.noteBox"), getSmallImage("/icons/map/note.png"), "styledNoteBox"));
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.image"), getSmallImage("/icons/map/image.gif"), "image"));
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.grid"), getSmallImage("/icons/map/graph.gif"), "irrGrid"));
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.map"), getSmallImage("/icons/map/world.png"), "worldMap"));
		items.add(new MapPaletteItem(i18n.getString("MapPaletteModel.paletteItem.polygon"), getSmallImage("/icons/map/polygon.png"), "polygon"));
	}
	/**
	 * An icon larger than 32 pixels in either dimension is scaled to exactly 32x32 without keeping
	 * its aspect ratio, so a 64x48 image becomes 32x32; smaller icons are returned unchanged.
	 */
	private ImageIcon getSmallImage(String image) {
		ImageIcon icon = images.getImage(image);
		if (icon.getIconWidth() > 32 || icon.getIconHeight() > 32) {
			icon = new ImageIcon(icon.getImage().getScaledInstance(32, 32, 0));
		}
		return icon;
	}
	
	/**
	 * Although it is declared after the constructor, this initializer runs before the constructor
	 * body, so the constructor's calls to getSmallImage already see it set.
	 */
	private Images images = Context.getImages();
	
	@Override
	public Object getElementAt(int index) {
		return items.get(index);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	/**
	 * An inner class, so each item is tied to the model instance that created it.
	 */
	public class MapPaletteItem {
		private String name;
		private ImageIcon icon;
		private String style;
		public MapPaletteItem(String name, ImageIcon icon, String style) {
			this.name = name;
			this.icon = icon;
			this.style = style;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public ImageIcon getIcon() {
			return icon;
		}
		public void setIcon(ImageIcon icon) {
			this.icon = icon;
		}
		public String getStyle() {
			return style;
		}
		public void setStyle(String style) {
			this.style = style;
		}
	}
}
