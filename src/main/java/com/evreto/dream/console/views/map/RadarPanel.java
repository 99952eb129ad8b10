package com.evreto.dream.console.views.map;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JPanel;

/**
 * An overview of the active map: its layers seen whole, with the part the map window shows
 * outlined.
 */
public class RadarPanel extends JPanel {
	private PCanvas radarCanvas = new PCanvas();
	private PPath outline = new PPath();
	private PCamera mapCamera;

	private PropertyChangeListener viewListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateOutline();
		}
	};

	public RadarPanel() {
		super(new BorderLayout());
		radarCanvas.setPanEventHandler(null);
		radarCanvas.setZoomEventHandler(null);
		outline.setPaint(null);
		outline.setStrokePaint(Color.RED);
		radarCanvas.getCamera().addChild(outline);
		add(radarCanvas, BorderLayout.CENTER);
	}

	/**
	 * Shows the map of the given canvas; null leaves the overview empty.
	 */
	public void setNewMap(PCanvas mapCanvas) {
		PCamera radarCamera = radarCanvas.getCamera();
		if (mapCamera != null) {
			mapCamera.removePropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewListener);
			mapCamera.removePropertyChangeListener(PCamera.PROPERTY_BOUNDS, viewListener);
		}
		while (radarCamera.getLayerCount() > 0) {
			radarCamera.removeLayer(0);
		}
		mapCamera = mapCanvas != null ? mapCanvas.getCamera() : null;
		if (mapCamera != null) {
			List<?> layers = mapCamera.getLayersReference();
			for (Object layer : layers) {
				radarCamera.addLayer((PLayer) layer);
			}
			mapCamera.addPropertyChangeListener(PCamera.PROPERTY_VIEW_TRANSFORM, viewListener);
			mapCamera.addPropertyChangeListener(PCamera.PROPERTY_BOUNDS, viewListener);
			PBounds all = radarCamera.getUnionOfLayerFullBounds();
			all.add(mapCamera.getViewBounds());
			radarCamera.setViewBounds(all);
		}
		updateOutline();
	}

	private void updateOutline() {
		if (mapCamera == null) {
			outline.reset();
			return;
		}
		PBounds view = mapCamera.getViewBounds();
		radarCanvas.getCamera().viewToLocal(view);
		outline.setPathToRectangle((float) view.getX(), (float) view.getY(), (float) view.getWidth(), (float) view.getHeight());
	}
}
