/*
 * Piccolo layer that keeps the current map zoom and tile factory and repositions its GisObject
 * nodes when the zoom changes: each node's geo positions are converted to pixels at the new zoom
 * and handed back to the node in the same order.
 */
package com.evreto.dream.console.views.gis;

import com.google.common.collect.Lists;

import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Point2D;
import java.util.List;

import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;

@SuppressWarnings("deprecation")
public class GisLayer extends PLayer {
	
	private int zoomLevel;
	private TileFactory factory;
	
	public GisLayer(final TileFactory factory, final int zoom) {
		// The constructor positions no nodes; only setZoom does.
		this.zoomLevel = zoom;
		this.factory = factory;
	}
	
	public void setZoom(int zoom) {
		this.zoomLevel = zoom;
		adjustPosition();
	}
	
	public int getZoom() {
		return zoomLevel;
	}
	
	private void adjustPosition() {
		for (PNode node : GeoUtils.getGisNodes(this, null)) {
			List<Point2D> offsets = Lists.newArrayList();
			for (GeoPosition gp : ((GisObject)node).getGeoPosition()) {
				offsets.add(factory.geoToPixel(gp, zoomLevel));
			}
			((GisObject)node).updateOffset(offsets);
		}		
	}
}
