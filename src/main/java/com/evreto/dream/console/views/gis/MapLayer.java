package com.evreto.dream.console.views.gis;

import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.Tile;
import org.jxmapviewer.viewer.TileFactory;
import org.jxmapviewer.viewer.TileListener;

/**
 * The base layer of the GIS map: the tiles of a tile source at one zoom level, in world pixels,
 * so the camera pans over them. It covers the whole world, whatever its bounds.
 */
public class MapLayer extends PLayer {
	private TileFactory tileFactory;
	private int zoom;
	private Image loadingImage;

	private TileListener tileListener = new TileListener() {
		@Override
		public void tileLoaded(Tile tile) {
			if (tile.getZoom() == zoom) {
				invalidatePaint();
			}
		}
	};

	public MapLayer(TileFactory tileFactory, int zoom) {
		this.zoom = zoom;
		setTileFactory(tileFactory);
	}

	public TileFactory getTileFactory() {
		return tileFactory;
	}

	public void setTileFactory(TileFactory tileFactory) {
		if (this.tileFactory != null) {
			this.tileFactory.removeTileListener(tileListener);
		}
		this.tileFactory = tileFactory;
		tileFactory.addTileListener(tileListener);
	}

	public int getZoom() {
		return zoom;
	}

	/**
	 * Listeners of "bounds" hear of the new zoom, so the layers above can follow it.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
		firePropertyChange(PROPERTY_CODE_BOUNDS, PROPERTY_BOUNDS, null, getBounds());
		invalidatePaint();
	}

	public void setLoadingImage(Image loadingImage) {
		this.loadingImage = loadingImage;
	}

	public GeoPosition pixelToGeo(Point2D pixel) {
		return tileFactory.pixelToGeo(pixel, zoom);
	}

	@Override
	public boolean fullIntersects(Rectangle2D bounds) {
		return true;
	}

	@Override
	public boolean intersects(Rectangle2D bounds) {
		return true;
	}

	/**
	 * Draws each tile that the camera sees; a tile still loading shows the loading image until
	 * it arrives.
	 */
	@Override
	protected void paint(PPaintContext paintContext) {
		Graphics2D g2 = paintContext.getGraphics();
		PBounds view = new PBounds(paintContext.getLocalClip());
		int size = tileFactory.getTileSize(zoom);
		Dimension mapSize = tileFactory.getMapSize(zoom);
		int firstX = Math.max(0, (int) Math.floor(view.getMinX() / size));
		int firstY = Math.max(0, (int) Math.floor(view.getMinY() / size));
		int lastX = Math.min(mapSize.width - 1, (int) Math.floor(view.getMaxX() / size));
		int lastY = Math.min(mapSize.height - 1, (int) Math.floor(view.getMaxY() / size));
		for (int x = firstX; x <= lastX; x++) {
			for (int y = firstY; y <= lastY; y++) {
				Tile tile = tileFactory.getTile(x, y, zoom);
				Image image = tile.isLoaded() ? tile.getImage() : loadingImage;
				if (image != null) {
					g2.drawImage(image, x * size, y * size, size, size, null);
				}
			}
		}
	}
}
